/*
 * Holds one trusted CA identifier: its identifier type decides whether the CA is described by the
 * byte value or by the RDN. import_ fills the matching field from a certificate, setValue stores a
 * clone of the caller's bytes, and Destroy releases both FValue and FRDN, which this object owns.
 */
package obnorix.SSLCommon;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TMessageDigest160;

public class TElSSLTrustedCA extends TObject {

	TSBCAIdentifierType FIdentifierType;

	byte[] FValue;

	TElRelativeDistinguishedName FRDN;

	public TElSSLTrustedCA() {
		super();
		// Created up front so getRDN and the RDN branch of import_ always have an object to work
		// on.
		FRDN = new TElRelativeDistinguishedName();
	}

	@Override
	public  void Destroy() {

		byte[][] bs = {FValue};
		SBUtils.releaseArray(bs);
		FValue = bs[0];
		Object[] os = {FRDN};
		SBUtils.freeAndNil(os);
		FRDN = (TElRelativeDistinguishedName) os[0];
		super.Destroy();
	}

	/**
	 * Contains the value of the CA identifier.
	 */
	public byte[] getValue() {
		return FValue;
	}

	public final void setValue(byte[] value) {
		FValue = SBBufferUtils.cloneArray(value);
	}

	/**
	 * Type of this CA identifier.
	 */
	public TSBCAIdentifierType getIdentifierType() {
		return FIdentifierType;
	}
	public void setIdentifierType(TSBCAIdentifierType value) {
		FIdentifierType = value;
	}

	/**
	 * Actual identifier data.
	 */
	public TElRelativeDistinguishedName getRDN() {
		return FRDN;
	}

	public final void import_(TElX509Certificate Certificate) {
		TMessageDigest160 digest = new TMessageDigest160();
		// Ordinal 0 empties the value, 1 stores the 20-byte SHA-1 key hash, 2 copies the subject
		// RDN, 3 stores the 20-byte SHA-1 certificate hash; any other ordinal changes nothing.
		switch (getIdentifierType().fpcOrdinal()) {
			case 0:  {
				FValue = new byte[0];
				break;
			}

			case 1:  {
				// Sized to 20 bytes, the SHA-1 digest length, before the digest bytes are moved
				// in.
				FValue = (byte[]) system.fpc_setlength_dynarr_generic(FValue, new byte[20], false, true);
				Certificate.getKeyHashSHA1().fpcDeepCopy(digest);
				SBBufferUtils.sbMove( SBBufferUtils.digestToByteArray160(digest), 0, FValue, 0, 20);
				break;
			}

			case 2:  {
				// Only the RDN changes here; FValue keeps whatever it held before.
				FRDN.assign(Certificate.getSubjectRDN());
				break;
			}

			case 3:  {
				FValue = (byte[]) system.fpc_setlength_dynarr_generic(FValue, new byte[20], false, true);
				Certificate.getHashSHA1().fpcDeepCopy(digest);
				SBBufferUtils.sbMove( SBBufferUtils.digestToByteArray160(digest), 0, FValue, 0, 20);
				break;
			}
		}
	}

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}
}
