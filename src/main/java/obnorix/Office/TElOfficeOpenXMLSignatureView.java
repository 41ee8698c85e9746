/*
 * Base for signature views: it keeps the owning package and the signature handler. Assigning a
 * handler goes through the package's attachSignatureHandlerToSignatureView, so a view with no
 * package cannot take one.
 */
package obnorix.Office;

import org.freepascal.rtl.TObject;

public class TElOfficeOpenXMLSignatureView extends TObject 
{
	protected TElOfficeOpenXMLPackage FPackage;
	protected TElOfficeOpenXMLCustomSignatureHandler FSignatureHandler;
	/**
	 * Does not write FSignatureHandler itself; the package call decides the binding. A view built
	 * without a package fails here with EElOfficeDocumentError.
	 */
	public final void setSignatureHandler(TElOfficeOpenXMLCustomSignatureHandler Value) 
	{
		TElOfficeOpenXMLPackage DocumentPackage;
		DocumentPackage = FPackage;
		if (DocumentPackage == null) {
			throw new EElOfficeDocumentError(733205, "The signature handler is not attached to a document");
		}
		DocumentPackage.attachSignatureHandlerToSignatureView(Value, this);
	}
	
	public TElOfficeOpenXMLSignatureView(TElOfficeOpenXMLPackage APackage) 
	{
		super();
		this.FPackage = APackage;
		this.FSignatureHandler = null;
	}
	
	@Override
	public void Destroy() 
	{
		// Only drops the references; the package and handler objects are not destroyed here.
		FPackage = null;
		FSignatureHandler = null;
		super.Destroy();
	}
	
	public TElOfficeOpenXMLSignatureView()
	{}
	
	static public void fpc_init_typed_consts_helper()
	{}
	
	static 
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElOfficeOpenXMLPackage getPackage()
	{
		return FPackage;
	}
	
	public TElOfficeOpenXMLCustomSignatureHandler getSignatureHandler()
	{
		return FSignatureHandler;
	}
}
