/*
 * Holds the settings of one signature line in an Office Open XML package and can load that line's
 * image bytes from the package. The constructor fills in defaults. Destroy releases each string
 * before the base view drops its package and handler references. getImageData finds the image
 * through a relationship of the office document part whose ID is FImageDataID, then reads the
 * target part's whole stream into memory.
 */
package obnorix.Office;

import org.freepascal.rtl.system;

import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

public class TElOfficeOpenXMLSignatureLine extends TElOfficeOpenXMLSignatureView 
{
	/**
	 * The string settings are only readable through the getters in this class; the package
	 * constructor sets them all to empty strings.
	 */
	String FAdditionalSignatureInfo;
	String FID;
	String FImageDataID;
	String FSignatureProviderId;
	String FSignatureProviderUrl;
	String FSigningInstructions;
	String FSuggestedSigner;
	String FSuggestedSigner2;
	String FSuggestedSignerEmail;
	/**
	 * Starts true and FAllowComments starts false when built through the package constructor.
	 */
	boolean FShowSignDate;
	boolean FAllowComments;
	/**
	 * APackage is kept by the base view and is what getImageData later casts to a document; a null
	 * package makes setSignatureHandler throw.
	 */
	public TElOfficeOpenXMLSignatureLine(TElOfficeOpenXMLPackage APackage) 
	{
		super(APackage);
		FAdditionalSignatureInfo = "";
		FID = "";
		FImageDataID = "";
		FSignatureProviderId = "";
		FSignatureProviderUrl = "";
		FSigningInstructions = "";
		FSuggestedSigner = "";
		FSuggestedSigner2 = "";
		FSuggestedSignerEmail = "";
		FShowSignDate = true;
		FAllowComments = false;
	}
	
	@Override
	public void Destroy() 
	{
		// Each string goes through SBUtils.releaseString inside a one-element array so the call
		// can replace it, and the result is written back to the field. The same holder pattern
		// repeats for every string field.
		String[] stringRef0 = new String[1];
		system.fpc_initialize_array_unicodestring(stringRef0, 0);
		stringRef0[0] = FAdditionalSignatureInfo;
		SBUtils.releaseString(stringRef0);
		FAdditionalSignatureInfo = stringRef0[0];
		String[] stringRef1 = new String[1];
		system.fpc_initialize_array_unicodestring(stringRef1, 0);
		stringRef1[0] = FID;
		SBUtils.releaseString(stringRef1);
		FID = stringRef1[0];
		String[] stringRef2 = new String[1];
		system.fpc_initialize_array_unicodestring(stringRef2, 0);
		stringRef2[0] = FImageDataID;
		SBUtils.releaseString(stringRef2);
		FImageDataID = stringRef2[0];
		String[] stringRef3 = new String[1];
		system.fpc_initialize_array_unicodestring(stringRef3, 0);
		stringRef3[0] = FSignatureProviderId;
		SBUtils.releaseString(stringRef3);
		FSignatureProviderId = stringRef3[0];
		String[] stringRef4 = new String[1];
		system.fpc_initialize_array_unicodestring(stringRef4, 0);
		stringRef4[0] = FSignatureProviderUrl;
		SBUtils.releaseString(stringRef4);
		FSignatureProviderUrl = stringRef4[0];
		String[] stringRef5 = new String[1];
		system.fpc_initialize_array_unicodestring(stringRef5, 0);
		stringRef5[0] = FSigningInstructions;
		SBUtils.releaseString(stringRef5);
		FSigningInstructions = stringRef5[0];
		String[] stringRef6 = new String[1];
		system.fpc_initialize_array_unicodestring(stringRef6, 0);
		stringRef6[0] = FSuggestedSigner;
		SBUtils.releaseString(stringRef6);
		FSuggestedSigner = stringRef6[0];
		String[] stringRef7 = new String[1];
		system.fpc_initialize_array_unicodestring(stringRef7, 0);
		stringRef7[0] = FSuggestedSigner2;
		SBUtils.releaseString(stringRef7);
		FSuggestedSigner2 = stringRef7[0];
		String[] stringRef8 = new String[1];
		system.fpc_initialize_array_unicodestring(stringRef8, 0);
		stringRef8[0] = FSuggestedSignerEmail;
		SBUtils.releaseString(stringRef8);
		FSuggestedSignerEmail = stringRef8[0];
		// Must run last: the base Destroy clears FPackage and FSignatureHandler after this class's
		// own fields are released.
		super.Destroy();
	}
	
	/**
	 * Returns an empty array, never null, when there is nothing to load. That happens if the ID is
	 * empty or null, the package is not a document, the document part, relationship or target part
	 * is missing, the relationship's target mode is not ordinal 0, or its target is empty.
	 */
	public final byte[] getImageData() 
	{
		byte[] Result;
		TElOfficeOpenXMLRelationship Rel;
		Result = (new byte[0]);
		// The null check lets instances built by the no-argument constructor, where FImageDataID
		// is null, fall through to the empty result.
		if ((FImageDataID == null ? 0 : FImageDataID.length())
				 != 0 && FPackage instanceof TElOfficeOpenXMLDocument) {
			TElOfficeOpenXMLDocument Document = (TElOfficeOpenXMLDocument) FPackage;
			TElOfficePackagePart DocPart = Document.getOfficeDocumentPart();
			if (DocPart != null) {
				// The relationship is looked up only among the office document part's
				// relationships, not the package-level ones.
				Rel = DocPart.getRelationships().getRelationshipById(FImageDataID);
				if (Rel != null && Rel.getTargetMode().fpcOrdinal() == 0 && !((Rel.getTarget() == null ? 0 : Rel.getTarget().length())
						 == 0)) {
					// The target is converted from IRI to URI form and then resolved against the
					// path portion of the document part's URI, so relative targets are read
					// relative to the document part's location.
					TElOfficePackagePart ImgPart = ((TElOfficeOpenXMLDocument) FPackage).getPackage().getPart(SBOfficeXMLCore.resolveRelativePartURI(
							SBOfficeXMLCore.getPartURIPath(DocPart.getURI()), SBOfficeXMLCore.convertPartIRIToURI(Rel.getTarget())));
					if (ImgPart != null) {
						TElStream FStream = ImgPart.getStream();
						try 
						{
							// Rewinds first, because the part's stream may have been read before
							// and the whole content is wanted.
							FStream.setPosition(0L);
							// The array size comes from the full stream size cast to int, so
							// streams larger than the int range do not fit this cast.
							Result = (new byte[(int)SBStreams.streamSize(FStream)]);
							// A single read must fill the whole array. A short read raises
							// EElOfficeReadError instead of returning partial data.
							if (FStream.read(Result, 0, Result.length) != (Result != null ? Result.length : 0)) {
								throw new EElOfficeReadError(733232, "Failed to read data");
							}
						} 
						
						finally
						{
							// Runs even when the read throws, so the part's stream is closed on
							// every path that opened it.
							ImgPart.closeStream();
						}
					}
				}
			}
		}
		return Result;
	}
	
	/**
	 * Leaves every field at its Java default (null strings, both flags false) and FPackage null.
	 */
	public TElOfficeOpenXMLSignatureLine()
	{}
	
	static public void fpc_init_typed_consts_helper()
	{}
	
	static 
	{
		// The helper's body is empty, so loading the class has no further effect.
		fpc_init_typed_consts_helper();
	}
	
	public String getAdditionalSignatureInfo()
	{
		return FAdditionalSignatureInfo;
	}
	
	public boolean getAllowComments()
	{
		return FAllowComments;
	}
	
	public String getID()
	{
		return FID;
	}
	
	public boolean getShowSignDate()
	{
		return FShowSignDate;
	}
	
	public String getSignatureProviderId()
	{
		return FSignatureProviderId;
	}
	
	public String getSignatureProviderUrl()
	{
		return FSignatureProviderUrl;
	}
	
	public String getSigningInstructions()
	{
		return FSigningInstructions;
	}
	
	public String getSuggestedSigner()
	{
		return FSuggestedSigner;
	}
	
	public String getSuggestedSigner2()
	{
		return FSuggestedSigner2;
	}
	
	public String getSuggestedSignerEmail()
	{
		return FSuggestedSignerEmail;
	}
}
