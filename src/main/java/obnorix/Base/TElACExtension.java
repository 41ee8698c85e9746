/*
 * Extension of an attribute certificate that can wrap an FPKIXExtension. When that field is set,
 * value access and saveToTag go to the wrapped object and getOID prefers its OID; otherwise the
 * base class fields are used. createInstance picks a subclass by OID, and loadFromTag parses the
 * extension SEQUENCE into the OID, the critical flag and the value.
 */
package obnorix.Base;

public class TElACExtension extends TElCustomExtension
{
	protected TElCustomExtension FPKIXExtension;


	public TElACExtension()
	{
		super();
		// Non-critical by default; loadFromTag changes this only when the BOOLEAN field is
		// present.
		setCritical(false);
	}

	public void Destroy()
	{
		if (FPKIXExtension != null)
		{
			Object[] tempObjects_ = new Object[1];
			tempObjects_[0] = FPKIXExtension;
			SBUtils.freeAndNil(tempObjects_);
			FPKIXExtension = (TElCustomExtension) tempObjects_[0];
		}
		super.Destroy();
	}

	/**
	 * Falls back to the base OID when there is no wrapped extension or when its OID is null or
	 * empty.
	 */
	public byte[] getOID()
	{
		byte[] result;

        byte[] oid;

		oid = SBUtils.emptyArray();
		if (FPKIXExtension != null)
			oid = FPKIXExtension.getOID();

		if (((oid != null) ? oid.length : 0) == 0)
			result = super.getOID();
		else
			result = oid;
		return result;
	}

	/**
	 * The OID is written to both places, so getOID returns the same bytes whichever source it
	 * reads.
	 */
	public void setOID(byte[] value)
	{
		super.setOID(value);
		if (FPKIXExtension != null)
			FPKIXExtension.setOID(value);
	}

	public void setValue(byte[] value)
	{
		if (FPKIXExtension == null)
			super.setValue(value);
		else
			FPKIXExtension.setValue(value);
	}

	public byte[] getValue()
	{
		byte[] result;
		if (FPKIXExtension == null)
			result = super.getValue();
		else
			result = FPKIXExtension.getValue();
		return result;
	}

	public void saveToTag(TElASN1ConstrainedTag tag)
	{
		if (FPKIXExtension == null)
			super.saveToTag(tag);
		else
			FPKIXExtension.saveToTag(tag);
	}

	/**
	 * Returns the first field's OID without building an object; these are the bytes createInstance
	 * compares against. It makes the same shape checks as loadFromTag.
	 */
	public static byte[] extractOID(TElASN1ConstrainedTag tag)
	{
		byte[] result;

		TElASN1SimpleTag stag;


		if (!tag.checkType((byte) 0x30, true) || (tag.getCount() < 2))
			throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");

		stag = (TElASN1SimpleTag) tag.getField(0);
		if ((stag.getTagId() & 0xFF) != 0x06)
			throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
		result = stag.getContent();

		return result;
	}

	/**
	 * Compares the OID byte for byte against six known OIDs; any other OID throws 37377 rather
	 * than returning a generic extension.
	 */
	public static TElACExtension createInstance(byte[] oid)
	{
		TElACExtension result;
		if (SBBufferUtils.compareContent(oid, SBAttrCert.SB_OID_AC_AUDIT_IDENTITY))
			result = new TElACAuditIdentityExtension();
		else if (SBBufferUtils.compareContent(oid, SBAttrCert.SB_OID_AC_TARGET_INFORMATION))
			result = new TElACTargetInformationExtension();
		else if (SBBufferUtils.compareContent(oid, SBX509Ext.SB_CERT_OID_AUTHORITY_KEY_IDENTIFIER))
			result = new TElACAuthorityKeyIdentifierExtension();
		else if (SBBufferUtils.compareContent(oid, SBX509Ext.SB_CERT_OID_AUTHORITY_INFORMATION_ACCESS))
			result = new TElACAuthorityInformationAccessExtension();
		else if (SBBufferUtils.compareContent(oid, SBX509Ext.SB_CERT_OID_CRL_DISTRIBUTION_POINTS))
			result = new TElACCRLDistributionPointsExtension();
		else if (SBBufferUtils.compareContent(oid, SBAttrCert.SB_OID_AC_NO_REV_AVAIL))
			result = new TElNoRevocationExtension();
		else
			throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");

		return result;
	}

	public void loadFromTag(TElASN1ConstrainedTag tag)
	{
		int i;
		TElASN1SimpleTag stag;
		byte[] oid;


		// Needs a SEQUENCE of at least two fields: an OBJECT IDENTIFIER (0x06), an optional
		// BOOLEAN (0x01) and an OCTET STRING (0x04).
		if (!tag.checkType((byte) 0x30, true) || (tag.getCount() < 2))
			throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");

		i = 0;
		stag = (TElASN1SimpleTag) tag.getField(i);
		if ((stag.getTagId() & 0xFF) != 0x06)
			throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
		oid = stag.getContent();

		i++;
		// The BOOLEAN is looked for only when there are exactly three fields; with two fields, i
		// stays 1 and field 1 must be the OCTET STRING.
		if (tag.getCount() == 3)
		{
			stag = (TElASN1SimpleTag) tag.getField(i);
			if ((stag.getTagId() & 0xFF) != 0x01)
				throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
			setCritical(SBASN1Tree.asn1ReadBoolean(stag));
			i++;
		}

		stag = (TElASN1SimpleTag) tag.getField(i);
		if ((stag.getTagId() & 0xFF) != 0x04)
			throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
		// setValue and setOID both go to the wrapped extension when one is set.
		setValue(stag.getContent());
		setOID(oid);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * True exactly when value, OID and save calls delegate to FPKIXExtension.
	 */
	public final boolean getIsPKIXExtension()
	{
		boolean result;
		result = (FPKIXExtension != null);
		return result;
	}


	public TElCustomExtension getPKIXExtension()
	{
		return FPKIXExtension;
	}

	static
	{
		TElACExtension.fpc_init_typed_consts_helper();
	}
}
