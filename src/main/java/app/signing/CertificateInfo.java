/*
 * Holds the text fields, raw data and an optional stream that describe one certificate, as an Item
 * that lists can clone. newInstance returns a CertificateInfo, so Item.duplicate and clone produce
 * a new CertificateInfo that copyFrom then fills. copyFrom copies code, description, version,
 * signature, issuer, serial, thumbprint and url from another CertificateInfo; a null source calls
 * reset instead. The owned flag decides whether reset frees the stream.
 */
package app.signing;

import obnorix.Base.TElStream;

public class CertificateInfo extends Item
{
	protected String code;
	protected String description;
	protected String version;
	protected String signature;
	protected String issuer;
	protected String subject;
	protected String serial;
	protected String thumbprint;
	protected String url;
	protected byte[] data;
	protected String extra;
	protected TElStream stream;
	/**
	 * True when this object must free stream in reset; it starts false and is changed through
	 * setOwned.
	 */
	protected boolean owned;
	protected String note;

	public void setCode(String value) { code = value; }
	public void setStream(TElStream value) { stream = value; }
	public void setOwned(boolean value) { owned = value; }
	public void setData(byte[] value) { data = value; }

	@Override

	public Item newInstance() {  return new CertificateInfo(); }
	public void setDescription(String value) { description = value; }
	public String getCode() { return code; }

	public void setVersion(String value) { version = value; }
	public String getDescription() { return description; }

	public void setSignature(String value) { signature = value; }
	public String getVersion() { return version; }

	public void setIssuer(String value) { issuer = value; }
	public String getSignature() { return signature; }

	public void setSubject(String value) { subject = value; }
	public String getIssuer() { return issuer; }

	public void setSerial(String value) { serial = value; }
	public String getSubject() { return subject; }

	public void setThumbprint(String value) { thumbprint = value; }
	public String getSerial() { return serial; }

	public void setUrl(String value) { url = value; }
	public String getThumbprint() { return thumbprint; }

	public void setExtra(String value) { extra = value; }
	public String getUrl() { return url; }

	public void setNote(String value) { note = value; }
	public byte[] getData() { return data; }

	public String getExtra() { return extra; }
	public TElStream getStream()
	{
		return stream;
	}

	/**
	 * Used by copyFrom for a null source: the string fields listed below go back to
	 * CoreUtils.emptyString and the stream is detached.
	 */
	protected void reset()
	{
		this.code = CoreUtils.emptyString();
		this.description = CoreUtils.emptyString();
		this.version = CoreUtils.emptyString();
		this.signature = CoreUtils.emptyString();
		this.issuer = CoreUtils.emptyString();
		this.serial = CoreUtils.emptyString();
		this.thumbprint = CoreUtils.emptyString();
		this.url = CoreUtils.emptyString();
		this.extra = CoreUtils.emptyString();
		if (this.stream != null)
		{
			// the stream is only freed when this object owns it
			if (this.owned)
			{
				CoreUtils.freeObject(this.stream);
			}
			// The reference is dropped whether or not the stream was freed, so a stream this
			// object does not own stays with whoever supplied it, and getStream then returns null.
			this.stream = null;
		}
	}

	@Override
	public void copyFrom(Item source)
	{
		if (source == null)
		{
			reset();
		}
		else
		{
			boolean isInfo = source instanceof CertificateInfo;
			if (!isInfo)
			{
				// Any other Item type goes to throwInvalidObjectType before any field is read.
				CoreUtils.throwInvalidObjectType();
			}
			// The copy is shallow: the strings are shared, and data, stream, owned and the
			// remaining fields keep this object's own values.
			this.code = (isInfo ? (CertificateInfo) source : null).code;
			this.description = (isInfo ? (CertificateInfo) source : null).description;
			this.version = (isInfo ? (CertificateInfo) source : null).version;
			this.signature = (isInfo ? (CertificateInfo) source : null).signature;
			this.issuer = (isInfo ? (CertificateInfo) source : null).issuer;
			this.serial = (isInfo ? (CertificateInfo) source : null).serial;
			this.thumbprint = (isInfo ? (CertificateInfo) source : null).thumbprint;
			this.url = (isInfo ? (CertificateInfo) source : null).url;
		}
	}

	/**
	 * The string fields set here start as CoreUtils.emptyString and data starts as
	 * CoreUtils.emptyBytes; no stream is attached and none is owned.
	 */
	public CertificateInfo()
	{
		super();
		this.code = CoreUtils.emptyString();
		this.description = CoreUtils.emptyString();
		this.version = CoreUtils.emptyString();
		this.signature = CoreUtils.emptyString();
		this.issuer = CoreUtils.emptyString();
		this.serial = CoreUtils.emptyString();
		this.thumbprint = CoreUtils.emptyString();
		this.url = CoreUtils.emptyString();
		this.data = CoreUtils.emptyBytes();
		this.extra = CoreUtils.emptyString();
		this.stream = null;
		this.owned = false;
		this.note = CoreUtils.emptyString();
	}
}
