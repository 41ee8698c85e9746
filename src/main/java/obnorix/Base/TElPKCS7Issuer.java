package obnorix.Base;

import org.freepascal.rtl.TObject;

/**
 * Identifies a certificate either by issuer and serial number or by subject key identifier, as
 * selected by FIssuerType. The default form is issuer and serial number.
 */
public class TElPKCS7Issuer  extends TObject
{
	
	// fields
	/**
	 * Serial number of the issuer of the #SBCustomCertStorage|certificate.
	 */
	protected byte []FSerialNumber;
	/**
	 * The certificate issuer.
	 */
	protected TElRelativeDistinguishedName FIssuer = new TElRelativeDistinguishedName();
	/**
	 * Form of the certificate attribute described by this signer info structure.
	 */
	protected TSBPKCS7IssuerType FIssuerType = TSBPKCS7IssuerType.itIssuerAndSerialNumber;
	/**
	 * Subject key identifier of the certificate.
	 */
	protected byte []FSubjectKeyIdentifier;

	// / <summary>
	// / Releases all resources used by the current <see cref="TElPKCS7Issuer"/>.
	// / </summary>
	public void Destroy()
	{
		Object []IssuerObj_ = new Object [] { FIssuer };
		SBUtils.freeAndNil(IssuerObj_);
		FIssuer = (TElRelativeDistinguishedName)IssuerObj_[0];
		byte [][]SerialNumber_ = new byte [][] { FSerialNumber };
		byte [][]SubjectKeyIdentifier_ = new byte [][] { FSubjectKeyIdentifier };
		SBUtils.releaseArrays(SerialNumber_, SubjectKeyIdentifier_);
		FSerialNumber = SerialNumber_[0];
		FSubjectKeyIdentifier = SubjectKeyIdentifier_[0];
		super.Destroy();
	}

	/**
	 * Restores the defaults: empty byte arrays rather than null, a cleared name, and the
	 * issuer-and-serial-number form.
	 */
	public final void reset()
	{
		FSerialNumber = SBUtils.emptyArray();
		FIssuer.clear();
		FIssuerType = TSBPKCS7IssuerType.itIssuerAndSerialNumber;
		FSubjectKeyIdentifier = SBUtils.emptyArray();
	}

	/**
	 * Copies the byte arrays and the name's contents, so this issuer shares no arrays with
	 * anIssuer. anIssuer must not be null.
	 */
	public final void assign(TElPKCS7Issuer anIssuer)
	{
		FSerialNumber = SBBufferUtils.cloneArray( anIssuer.FSerialNumber);
		// Assigns into the existing name object instead of replacing it, so references already
		// taken through getIssuer stay valid.
		FIssuer.assign(anIssuer.FIssuer);
		FIssuerType = anIssuer.getIssuerType();
		FSubjectKeyIdentifier = SBBufferUtils.cloneArray( anIssuer.getSubjectKeyIdentifier());
	}

	/**
	 * Allows to change current issuer type.
	 * 
	 * @param Value issuer type.
	 */
	public void setIssuerType(TSBPKCS7IssuerType Value)
	{
		FIssuerType = Value;
	}



	/**
	 * Allows to set serial number value.
	 * 
	 * @param Value Serial number.
	 */
	public final void setSerialNumber(byte []Value)
	{
		FSerialNumber = SBBufferUtils.cloneArray( Value);
	}
	
	/**
	 * Allows to set subject key identifier value.
	 * 
	 * @param Value Subject key identifier.
	 */
	public final void setSubjectKeyIdentifier(byte []Value)
	{
		FSubjectKeyIdentifier = SBBufferUtils.cloneArray( Value);
	}
	

	/**
	 * Serial number of the issuer of the #SBCustomCertStorage|certificate.
	 */
	public byte [] getSerialNumber()
	{
		return FSerialNumber;
	}



	/**
	 * The certificate issuer.
	 */
	public TElRelativeDistinguishedName getIssuer()
	{
		return FIssuer;
	}

	/**
	 * Form of the certificate attribute described by this signer info structure.
	 */
	public TSBPKCS7IssuerType getIssuerType()
	{
		TSBPKCS7IssuerType result = TSBPKCS7IssuerType.itIssuerAndSerialNumber;
		result = FIssuerType;
		return result;
	}



	/**
	 * Subject key identifier of the certificate.
	 */
	public byte [] getSubjectKeyIdentifier()
	{
		return FSubjectKeyIdentifier;
	}



	public TElPKCS7Issuer()
	{
		super();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
}
