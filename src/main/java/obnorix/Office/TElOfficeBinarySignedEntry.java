/*
 * One signed item of a binary signature: a part path and content type, plus the digest method and
 * digest value computed for it, tied to the handler that owns the signature. createReference turns
 * the entry into an XML signature reference whose URI joins the path and content type.
 * loadFromReference splits such a URI back into path and content type. The digest setters check
 * the handler first and refuse changes once its signature is calculated.
 */
package obnorix.Office;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XMLSecurity.TElXMLReference;

/** 
*  Represents a signed entry of an Office Binary Document signature:
*  an entry path and content type together with its digest method and value.
*/
public class TElOfficeBinarySignedEntry extends TObject {
	/**
	 * Must be non-null before the digest setters are called, since both ask it for
	 * getIsCalculated. The no-argument constructor leaves it null, and Destroy clears it.
	 */
	TElOfficeBinaryCustomSignatureHandler FHandler;
	short FDigestMethod;
	byte[] FDigestValue;
	String FPath;
	String FContentType;
	/**
	 * Starts as bevsUnknown; no method here changes it.
	 */
	TSBOfficeBinaryEntryValidationStatus FValidationStatus;
	protected final TElXMLReference createReference()
	{
		TElXMLReference Result = null;
		String[] tmpRelString = new String[1];
		Result = new TElXMLReference();
		system.fpc_initialize_array_unicodestring(tmpRelString, 0);
		tmpRelString[0] = "";
		String[] tmpConcStringArr13 = new String[3];
		system.fpc_initialize_array_unicodestring(tmpConcStringArr13, 0);
		// Only the path is entity-encoded; the content type goes into the query unchanged. A path
		// needing no encoding, say /p with type t, gives the URI /p?ContentType=t.
		tmpConcStringArr13[0] = SBXMLUtils.encodeXMLEntities(obnorix.Office.TElOfficeBinarySignedEntry.this.FPath);
		tmpConcStringArr13[1] = "?ContentType=";
		tmpConcStringArr13[2] = obnorix.Office.TElOfficeBinarySignedEntry.this.FContentType;
		system.fpc_unicodestr_concat_multi(tmpRelString, tmpConcStringArr13);
		Result.setURI(tmpRelString[0]);
		// Digest method and value are passed through unchanged from the fields.
		Result.setDigestMethod(obnorix.Office.TElOfficeBinarySignedEntry.this.FDigestMethod);
		Result.setDigestValue(obnorix.Office.TElOfficeBinarySignedEntry.this.FDigestValue);
		return Result;
	}
	protected final void loadFromReference(TElXMLReference reference)
	{
		// The path is the URI with its query part stripped and then entity-decoded, reversing
		// createReference.
		obnorix.Office.TElOfficeBinarySignedEntry.this.FPath = SBXMLUtils.decodeXMLEntities(SBOfficeXMLCore.removePartIRIQueryComponent(reference.getURI()));
		// The content type is the ContentType query value, taken after the IRI is converted to URI
		// form.
		obnorix.Office.TElOfficeBinarySignedEntry.this.FContentType = SBOfficeXMLCore.getValueFromQueryComponent(SBOfficeXMLCore.getPartURIQueryComponent(SBOfficeXMLCore.convertPartIRIToURI(reference.getURI())), "ContentType");
		obnorix.Office.TElOfficeBinarySignedEntry.this.FDigestMethod = reference.getDigestMethod();
		obnorix.Office.TElOfficeBinarySignedEntry.this.FDigestValue = reference.getDigestValue();
	}
	/** 
	*  Entry hash method.
	*/
	public final void setDigestMethod(short newDigestMethod)
	{
		// Once the handler reports the signature calculated, changes throw, so the digest cannot
		// drift from what was signed.
		if (FHandler.getIsCalculated())
			throw new EElOfficeSecurityError(733464, "Cannot modify signature properties (signature already calculated)");
		obnorix.Office.TElOfficeBinarySignedEntry.this.FDigestMethod = newDigestMethod;
	}
	/** 
	*  Entry hash value.
	*/
	public final void setDigestValue(byte[] newDigestValue)
	{
		if (FHandler.getIsCalculated())
			throw new EElOfficeSecurityError(733464, "Cannot modify signature properties (signature already calculated)");
		// Stores the result of SBBufferUtils.cloneArray rather than the caller's array reference.
		obnorix.Office.TElOfficeBinarySignedEntry.this.FDigestValue = SBBufferUtils.cloneArray(newDigestValue);
	}
	/** 
	*  MIME entry content type.
	*/
	public String getContentType()
	{
		return FContentType;
	}
	/** 
	*  Entry hash method.
	*/
	public short getDigestMethod()
	{
		return FDigestMethod;
	}
	/** 
	*  Entry hash value.
	*/
	public byte[] getDigestValue()
	{
		return FDigestValue;
	}
	/** 
	*  Entry path.
	*/
	public String getPath()
	{
		return FPath;
	}
	public TSBOfficeBinaryEntryValidationStatus getValidationStatus()
	{
		return FValidationStatus;
	}
	public TElOfficeBinarySignedEntry(TElOfficeBinaryCustomSignatureHandler handler)
	{
		super();
		obnorix.Office.TElOfficeBinarySignedEntry.this.FHandler = handler;
		// Defaults are digest method 1, an empty digest, empty path and type, and status unknown.
		obnorix.Office.TElOfficeBinarySignedEntry.this.FDigestMethod = 1;
		obnorix.Office.TElOfficeBinarySignedEntry.this.FDigestValue = new byte[0];
		obnorix.Office.TElOfficeBinarySignedEntry.this.FPath = "";
		obnorix.Office.TElOfficeBinarySignedEntry.this.FContentType = "";
		obnorix.Office.TElOfficeBinarySignedEntry.this.FValidationStatus = TSBOfficeBinaryEntryValidationStatus.bevsUnknown;
	}
	@Override
	public void Destroy()
	{
		// Each field goes through a one-element array so the release helpers can replace it, and
		// the result is written back before the handler reference is dropped.
		byte[][] bytaStringArr = new byte[1][];
		String[] tmpRelString = new String[1];
		system.fpc_initialize_array_dynarr(bytaStringArr, 0);
		bytaStringArr[0] = obnorix.Office.TElOfficeBinarySignedEntry.this.FDigestValue;
		SBUtils.releaseArray(bytaStringArr);
		obnorix.Office.TElOfficeBinarySignedEntry.this.FDigestValue = bytaStringArr[0];
		system.fpc_initialize_array_unicodestring(tmpRelString, 0);
		tmpRelString[0] = obnorix.Office.TElOfficeBinarySignedEntry.this.FPath;
		SBUtils.releaseString(tmpRelString);
		obnorix.Office.TElOfficeBinarySignedEntry.this.FPath = tmpRelString[0];
		system.fpc_initialize_array_unicodestring(tmpRelString, 0);
		tmpRelString[0] = obnorix.Office.TElOfficeBinarySignedEntry.this.FContentType;
		SBUtils.releaseString(tmpRelString);
		obnorix.Office.TElOfficeBinarySignedEntry.this.FContentType = tmpRelString[0];
		obnorix.Office.TElOfficeBinarySignedEntry.this.FHandler = null;
		super.Destroy();
	}
	public TElOfficeBinarySignedEntry()
	{
		super();
	}
	static {
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper()
	{
	}
}
