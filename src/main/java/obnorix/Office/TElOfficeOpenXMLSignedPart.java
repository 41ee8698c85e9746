/*
 * Describes one package part covered by an XML signature: its URI, content type, digest method and
 * value, canonicalization method, last validation result and the XML reference behind it. When
 * signing, createReference builds a reference from these settings, and calculateDigest streams the
 * part's bytes through a reference to store the digest. When verifying, loadFromReference copies
 * the settings out of a parsed reference, and validate recomputes that reference's digest over the
 * current part and compares it with the stored value. Both stream paths need a handler to reach
 * the package and crypto providers. The setters refuse changes once the handler reports the
 * signature as calculated.
 */
package obnorix.Office;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XMLSecurity.TElXMLC14NTransform;
import obnorix.XMLSecurity.TElXMLReference;

public class TElOfficeOpenXMLSignedPart extends TObject 
{
	protected TElOfficeOpenXMLCustomSignatureHandler FHandler;
	/**
	 * Starts at 1 in both handler constructors; only the value is kept here, and no range is
	 * checked by setDigestMethod.
	 */
	protected short FDigestMethod;
	protected byte[] FDigestValue;
	protected String FURI;
	protected String FContentType;
	/**
	 * Zero means no canonicalization transform is added by createReference;
	 * setCanonicalizationMethod accepts only 0, 1 or 2.
	 */
	protected short FCanonicalizationMethod;
	protected TSBOfficeOpenXMLPartValidationStatus FValidationStatus;
	/**
	 * Set only by loadFromReference; validate depends on it being set first.
	 */
	protected TElXMLReference FReference;
	/**
	 * Throws EElOfficeSecurityError when there is no handler or the package has no part at
	 * getURI(). Otherwise the part's stream is attached to the reference only for the digest
	 * update. The stream is detached and the part closed in finally, even when hashing fails.
	 */
	protected void calculateDigest(TElXMLReference Reference) 
	{
		TElOfficePackagePart Part;
		if (FHandler == null) {
			throw new EElOfficeSecurityError(733487, "The signed part is not attached to a signature handler");
		}
		Part = FHandler.getPackage().getPart(getURI());
		if (Part == null) {
			throw new EElOfficeSecurityError(733488, "Package part not found (%s)", getURI());
		}
		Reference.setURIStream(Part.getStream());
		try 
		{
			Reference.updateDigestValue(FHandler.getCryptoProviderManager(), null);
			// The computed digest replaces FDigestValue only when updateDigestValue returns
			// normally.
			this.FDigestValue = Reference.getDigestValue();
		} 
		
		finally
		{
			Reference.setURIStream(null);
			Part.closeStream();
		}
	}
	
	public TElOfficeOpenXMLSignedPart(TElOfficeOpenXMLCustomSignatureHandler AHandler) 
	{
		super();
		this.FHandler = AHandler;
		this.FDigestMethod = 1;
		this.FDigestValue = (new byte[0]);
		this.FURI = SBStrUtils.EmptyString;
		this.FContentType = SBStrUtils.EmptyString;
		this.FCanonicalizationMethod = 0;
		this.FValidationStatus = TSBOfficeOpenXMLPartValidationStatus.pvsUnknown;
		this.FReference = null;
	}
	
	/**
	 * AURI and AContentType are stored as given; they must match the package part exactly for
	 * validate to report pvsValid.
	 */
	public TElOfficeOpenXMLSignedPart(TElOfficeOpenXMLCustomSignatureHandler AHandler, String AURI, String AContentType) 
	{
		super();
		this.FHandler = AHandler;
		this.FDigestMethod = 1;
		this.FDigestValue = (new byte[0]);
		this.FURI = AURI;
		this.FContentType = AContentType;
		this.FCanonicalizationMethod = 0;
		this.FValidationStatus = TSBOfficeOpenXMLPartValidationStatus.pvsUnknown;
		this.FReference = null;
	}
	
	@Override
	public void Destroy() 
	{
		// The digest array and both strings are released through one-element holders so the
		// release calls can replace them. The handler and reference are only dropped, not
		// destroyed.
		byte[][] localBuf00 = new byte[1][];
		system.fpc_initialize_array_dynarr(localBuf00, 0);
		localBuf00[0] = this.FDigestValue;
		SBUtils.releaseArray(localBuf00);
		this.FDigestValue = localBuf00[0];
		String[] stringRef00 = new String[1];
		system.fpc_initialize_array_unicodestring(stringRef00, 0);
		stringRef00[0] = FURI;
		SBUtils.releaseString(stringRef00);
		FURI = stringRef00[0];
		String[] stringRef10 = new String[1];
		system.fpc_initialize_array_unicodestring(stringRef10, 0);
		stringRef10[0] = this.FContentType;
		SBUtils.releaseString(stringRef10);
		this.FContentType = stringRef10[0];
		FHandler = null;
		FReference = null;
		super.Destroy();
	}
	
	/**
	 * Builds a new reference each call, which the caller then owns. Its URI joins the part URI and
	 * content type, e.g. "/word/document.xml" with "application/xml" gives
	 * "/word/document.xml?ContentType=application/xml". It carries the current digest method and
	 * value, plus one C14N transform only when FCanonicalizationMethod is non-zero.
	 */
	protected TElXMLReference createReference() 
	{
		TElXMLReference Result;
		TElXMLC14NTransform Transform;
		Result = new TElXMLReference();
		String[] stringRef0 = new String[1];
		system.fpc_initialize_array_unicodestring(stringRef0, 0);
		stringRef0[0] = "";
		String[] stringRef10 = new String[3];
		system.fpc_initialize_array_unicodestring(stringRef10, 0);
		stringRef10[0] = FURI;
		stringRef10[1] = "?ContentType=";
		stringRef10[2] = this.FContentType;
		system.fpc_unicodestr_concat_multi(stringRef0, stringRef10);
		Result.setURI(stringRef0[0]);
		Result.setDigestMethod(this.FDigestMethod);
		Result.setDigestValue(this.FDigestValue);
		if (this.FCanonicalizationMethod != 0) {
			Transform = new TElXMLC14NTransform();
			Transform.setCanonicalizationMethod(this.FCanonicalizationMethod);
			Result.getTransformChain().add(Transform);
		}
		return Result;
	}
	
	public final boolean getIsRelationshipPart() 
	{
		boolean Result;
		// Requires an exact, case-sensitive match of the whole content type string.
		Result = system.fpc_unicodestr_compare_equal(getContentType(),
		"application/vnd.openxmlformats-package.relationships+xml") == 0;
		return Result;
	}
	
	/**
	 * Keeps Reference itself for later validate calls. Only the last transform in the chain sets
	 * the canonicalization method, and only if it is a C14N transform. For example, with two
	 * transforms the one at index 1 is checked; otherwise the method becomes 0.
	 */
	protected void loadFromReference(TElXMLReference Reference, String AURI, String AContentType) 
	{
		FReference = Reference;
		FURI = AURI;
		FContentType = AContentType;
		FDigestMethod = Reference.getDigestMethod();
		FDigestValue = Reference.getDigestValue();
		if (Reference.getTransformChain().getCount() > 0 && Reference.getTransformChain().getTransform(Reference.getTransformChain().getCount() - 1) instanceof TElXMLC14NTransform) {
			this.FCanonicalizationMethod = ((TElXMLC14NTransform) Reference.getTransformChain().getTransform(Reference.getTransformChain().getCount() - 1)).getCanonicalizationMethod();
		}
		else {
			this.FCanonicalizationMethod = 0;
		}
	}
	
	public void setCanonicalizationMethod(short Value) 
	{
		// The calculated check comes before the range check, so after calculation any value, valid
		// or not, gets the "already calculated" error.
		if (FHandler != null && (FHandler.getIsCalculated())) {
			throw new EElOfficeSecurityError(733464, "Cannot modify signature properties (signature already calculated)");
		}
		if (!(Value == 0) && !(Value == 1) && !(Value == 2)){
			throw new EElOfficeSecurityError(733482, "Unsupported canonicalization method");
		}
		this.FCanonicalizationMethod = Value;
	}
	
	public final void setDigestMethod(short Value) 
	{
		if (FHandler != null && (FHandler.getIsCalculated())) {
			throw new EElOfficeSecurityError(733464, "Cannot modify signature properties (signature already calculated)");
		}
		this.FDigestMethod = Value;
	}
	
	/**
	 * The array is passed through SBBufferUtils.cloneArray before being stored.
	 */
	public final void setDigestValue(byte[] Value) 
	{
		if (FHandler != null && (FHandler.getIsCalculated())) {
			throw new EElOfficeSecurityError(733464, "Cannot modify signature properties (signature already calculated)");
		}
		FDigestValue = SBBufferUtils.cloneArray(Value);
	}
	
	/**
	 * Outcomes are pvsPartIsMissing, pvsInvalidContentType, pvsInvalidDigest or pvsValid, and each
	 * is also saved in FValidationStatus. If the handler is missing, or hashing throws, the
	 * exception propagates and the previous status stays.
	 */
	protected TSBOfficeOpenXMLPartValidationStatus validate() 
	{
		TSBOfficeOpenXMLPartValidationStatus Result;
		TElOfficePackagePart Part;
		Result = TSBOfficeOpenXMLPartValidationStatus.pvsUnknown;
		if (FHandler == null) {
			throw new EElOfficeSecurityError(733487, "The signed part is not attached to a signature handler");
		}
		Part = FHandler.getPackage().getPart(getURI());
		if (Part != null) {
			// A content type mismatch is reported without hashing the part at all.
			if (system.fpc_unicodestr_compare_equal(Part.getContentType(), FContentType) == 0) {
				// The part stream is attached only for this recomputation and detached in finally,
				// so the reference does not keep a closed stream afterwards.
				FReference.setURIStream(Part.getStream());
				try 
				{
					FReference.updateDigestValue(FHandler.getCryptoProviderManager(), null);
					// The stored digest, taken from the signature, is compared with the one just
					// computed over the part's current bytes.
					if (!SBBufferUtils.compareMem(this.FDigestValue, FReference.getDigestValue())) {
						Result = TSBOfficeOpenXMLPartValidationStatus.pvsInvalidDigest;
					}
					else {
						Result = TSBOfficeOpenXMLPartValidationStatus.pvsValid;
					}
					FValidationStatus = Result;
				} 
				
				finally
				{
					FReference.setURIStream(null);
					Part.closeStream();
				}
			}
			else {
				Result = TSBOfficeOpenXMLPartValidationStatus.pvsInvalidContentType;
				FValidationStatus = Result;
			}
		}
		else {
			Result = TSBOfficeOpenXMLPartValidationStatus.pvsPartIsMissing;
			FValidationStatus = Result;
		}
		return Result;
	}
	
	/**
	 * Leaves every field at its Java default, so FValidationStatus is null here rather than
	 * pvsUnknown until it is set.
	 */
	public TElOfficeOpenXMLSignedPart()
	{}
	
	static public void fpc_init_typed_consts_helper()
	{}
	
	static 
	{
		fpc_init_typed_consts_helper();
	}
	
	public short getCanonicalizationMethod()
	{
		return FCanonicalizationMethod;
	}
	
	public String getContentType()
	{
		return FContentType;
	}
	
	public short getDigestMethod()
	{
		return FDigestMethod;
	}
	
	public byte[] getDigestValue()
	{
		return FDigestValue;
	}
	
	public String getURI()
	{
		return FURI;
	}
	
	/**
	 * Returns the status saved by the last validate call, or pvsUnknown if a handler constructor
	 * was used and validate has not stored a result yet.
	 */
	public TSBOfficeOpenXMLPartValidationStatus getValidationStatus()
	{
		TSBOfficeOpenXMLPartValidationStatus Result;
		Result = TSBOfficeOpenXMLPartValidationStatus.pvsUnknown;
		Result = FValidationStatus;
		return Result;
	}
}
