/*
 * Identifies a certificate by one of several values: issuer name with serial number, subject name,
 * or subject key identifier, each starting as CoreUtils' empty string or empty bytes. Each byte
 * array is stored through ByteArrays.copyOrEmpty when set, but the getters hand back the held
 * array itself, so callers see the object's own array. copyFrom moves all four values through the
 * setters.
 */
package app.signing;

public class CertIdentity extends Item
{
	public String issuerName = CoreUtils.emptyString();
	public byte[] serialNumber = CoreUtils.emptyBytes();
	public String subjectName = CoreUtils.emptyString();
	public byte[] subjectKeyId = CoreUtils.emptyBytes();

	public CertIdentity() {}

	public String getIssuerName()
	{
		return this.issuerName;
	}

	@Override
	public void copyFrom(Item source)
	{
		// A source that is not a CertIdentity goes to CoreUtils.throwInvalidObjectType before any
		// field is read.
		if (!(source instanceof CertIdentity))
			CoreUtils.throwInvalidObjectType();
		setIssuerName((!(source instanceof CertIdentity) ? null : (CertIdentity)source).getIssuerName());
		setSerialNumber((!(source instanceof CertIdentity) ? null : (CertIdentity)source).getSerialNumber());
		setSubjectName((!(source instanceof CertIdentity) ? null : (CertIdentity)source).getSubjectName());
		setSubjectKeyId((source instanceof CertIdentity ? (CertIdentity)source : null).getSubjectKeyId());
	}

	public void setIssuerName(String newValue)
	{
		this.issuerName = newValue;
	}

	public void setSerialNumber(byte[] newValue)
	{
		this.serialNumber = ByteArrays.copyOrEmpty(newValue);
	}

	@Override
	public Item newInstance()
	{
		return new CertIdentity();
	}

	public void setSubjectName(String newValue)
	{
		this.subjectName = newValue;
	}

	public void setSubjectKeyId(byte[] newValue)
	{
		this.subjectKeyId = ByteArrays.copyOrEmpty(newValue);
	}

	public byte[] getSerialNumber()
	{
		return this.serialNumber;
	}

	public String getSubjectName()
	{
		return this.subjectName;
	}

	public byte[] getSubjectKeyId()
	{
		return this.subjectKeyId;
	}


}
