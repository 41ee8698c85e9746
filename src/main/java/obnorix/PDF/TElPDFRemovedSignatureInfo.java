/*
 * Holds one signature or one signature-info object, set by whichever constructor was used,
 * together with a remove option. The class owns what it holds. Destroy frees both fields,
 * including the one that was never set.
 */
package obnorix.PDF;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBUtils;

class TElPDFRemovedSignatureInfo extends TObject
{
	TElPDFSignature FSignature;
	short FRemoveOption;
	TElPDFSignatureInfo FSignatureInfo;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElPDFRemovedSignatureInfo(TElPDFSignature aSignature, short removeOption)
	{
		FSignature = aSignature;
		FRemoveOption = removeOption;
	}
	
	public TElPDFRemovedSignatureInfo(TElPDFSignatureInfo aSignatureInfo, short removeOption)
	{
		FSignatureInfo = aSignatureInfo;
		FRemoveOption = removeOption;
	}
	
	/**
	 * Each field is wrapped in a one-element array so freeAndNil can free it and clear it, and the
	 * cleared value is then stored back.
	 */
	public void Destroy()
	{
		Object[] signature = {FSignature};
		SBUtils.freeAndNil(signature);
		FSignature = (TElPDFSignature) signature[0];
		Object[] signatureInfo = {FSignatureInfo};
		SBUtils.freeAndNil(signatureInfo);
		FSignatureInfo = (TElPDFSignatureInfo) signatureInfo[0];
	
		super.Destroy();
	}
	
	public TElPDFRemovedSignatureInfo()
	{
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	public short getRemoveOption()
	{
		return FRemoveOption;
	}
	public TElPDFSignature getSignature()
	{
		return FSignature;
	}
	public TElPDFSignatureInfo getSignatureInfo()
	{
		return FSignatureInfo;
	}
}
