/*
 * Represents one attribute as a type OID plus a list of encoded values, parsed from and written to
 * a SEQUENCE holding that OID and a non-empty SET. extractOID applies the same outer checks as
 * loadFromTag but returns only the OID, which createInstance maps to a matching subclass, falling
 * back to this class for unknown types. Values are kept as whole encoded child tags rather than
 * decoded, and saveToTag writes them back into the SET.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public class TElACAttribute extends TSBBaseObject {
	protected byte[] FType;

	/**
	 * Owned list of per-value byte arrays, passed to freeAndNil in Destroy.
	 */
	protected TElByteArrayList FValues;

	static {
		fpc_init_typed_consts_helper();
	}

	public TElACAttribute() {
		super();
		FType = SBUtils.emptyArray();
		FValues = new TElByteArrayList();
	}

	public void Destroy() {
		Object[] perObjectArray = new Object[1];

		perObjectArray[0] = FValues;

		SBUtils.freeAndNil(perObjectArray);

		FValues = (TElByteArrayList) perObjectArray[0];

		byte[][] dynArray = new byte[1][];
		system.fpc_initialize_array_dynarr(dynArray, 0);

		dynArray[0] = FType;

		SBUtils.releaseArray(dynArray);

		FType = dynArray[0];

		super.Destroy();
	}

	public static byte[] extractOID(TElASN1ConstrainedTag TBS) {
		if (!TBS.checkType((byte) 48, true))
			throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");

		if (TBS.getCount() != 2)
			throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");

		TElASN1SimpleTag Tag = (TElASN1SimpleTag) TBS.getField(0);
		if (!Tag.checkType((byte) 6, false))
			throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");

		return Tag.getContent();
	}

	/**
	 * The checks run in a fixed order and the first byte-for-byte OID match wins. The
	 * do-while(false) lets each break skip the remaining checks, and any other OID yields a plain
	 * TElACAttribute, so the result is never null.
	 */
	public static TElACAttribute createInstance(byte[] AType) {
		TElACAttribute result = null;
		do {
			if (SBBufferUtils.compareContent(AType, SBAttrCert.SB_OID_AC_AUTHENTICATION_INFO)) {
				result = new TElACAuthenticationInfoAttribute();
				break;
			}

			if (SBBufferUtils.compareContent(AType, SBAttrCert.SB_OID_AC_ACCESS_IDENTITY)) {
				result = new TElACAccessIndentityAttribute();
				break;
			}

			if (SBBufferUtils.compareContent(AType, SBAttrCert.SB_OID_AC_CHARGING_IDENTITY)) {
				result = new TElACChargingIdentityAttribute();
				break;
			}

			if (SBBufferUtils.compareContent(AType, SBAttrCert.SB_OID_AC_GROUP)) {
				result = new TElACGroupAttribute();
				break;
			}

			if (SBBufferUtils.compareContent(AType, SBAttrCert.SB_OID_AC_AT_ROLE)) {
				result = new TElACRoleAttribute();
				break;
			}

			if (SBBufferUtils.compareContent(AType, SBAttrCert.SB_OID_AC_AT_CLEARANCE)) {
				result = new TElACClearanceAttribute();
				break;
			}

			result = new TElACAttribute();
		} while (false);

		return result;

	}

	public void loadFromTag(TElASN1ConstrainedTag T) {
		TElASN1SimpleTag Tag = null;
		TElASN1ConstrainedTag subTag = null;
		int c = 0;
		int i = 0;
		byte[] Buf = new byte[0];
		int Sz = 0;

		if (!T.checkType((byte) 48, true))
			throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");

		if (T.getCount() != 2)
			throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");

		Tag = (TElASN1SimpleTag) T.getField(0);
		if (!Tag.checkType((byte) 6, false))
			throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");

		// The type is replaced, but values are appended to FValues, so values from an earlier load
		// stay in the list.
		FType = Tag.getContent();
		subTag = (TElASN1ConstrainedTag) T.getField(1);
		// 49 is the SET tag; an empty SET is rejected, matching saveToTag's refusal to write one.
		if (((subTag.getTagId()) & 0xff) != (49 & 0xff) || (subTag.getCount() == 0))
			throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");

		c = subTag.getCount() - 1;
		if (c >= 0) {
			i = -1;
			do {
				i++;
				Tag = (TElASN1SimpleTag) subTag.getField(i);

				// first call only queries the required size
				Sz = 0;

				int[] refArray = new int[1];

				refArray[0] = Sz;

				byte[][] dynArray = new byte[1][];
				system.fpc_initialize_array_dynarr(dynArray, 0);

				dynArray[0] = Buf;

				Tag.saveToBuffer(dynArray, 0, refArray);

				Buf = dynArray[0];

				Sz = refArray[0];

				// Sizes the buffer to the length the first call reported, so the second call can
				// write the child into it.
				Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[Sz], false, true);
				dynArray = new byte[1][];
				system.fpc_initialize_array_dynarr(dynArray, 0);

				dynArray[0] = Buf;

				refArray[0] = Sz;

				Tag.saveToBuffer(dynArray, 0, refArray);

				Buf = dynArray[0];

				Sz = refArray[0];

				// Trims the buffer to the count the second call reported, so FValues receives
				// exactly the child's encoded bytes.
				Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[Sz], false, true);
				FValues.add(Buf);

			} while (!(c <= i));

		}

	}

	public void saveToTag(TElASN1ConstrainedTag T) {
		// An empty value list is refused because loadFromTag would reject the empty SET it would
		// produce.
		if (FValues.getCount() == 0)
			throw new EElAttrCertificateError(37378, "Mandatory certificate field is missing");

		TElASN1SimpleTag Tag = null;
		TElASN1ConstrainedTag subTag = null;
		int c = 0;
		int i = 0;

		T.setTagId((byte) 48);
		Tag = (TElASN1SimpleTag) T.getField(T.addField(false));
		Tag.setTagId((byte) 6);
		Tag.setContent(FType);
		subTag = (TElASN1ConstrainedTag) T.getField(T.addField(true));
		subTag.setTagId((byte) 49);
		c = FValues.getCount() - 1;
		if (c >= 0) {
			i = -1;
			do {
				i++;
				Tag = (TElASN1SimpleTag) subTag.getField(subTag.addField(false));
				// Header writing is turned off for each value tag, since the stored bytes came
				// from saveToBuffer on the whole child tag in loadFromTag.
				Tag.setWriteHeader(false);
				Tag.setContent(FValues.getItem(i));

			} while (!(c <= i));

		}

	}

	public static void fpc_init_typed_consts_helper() {

	}

	public byte[] getAType() {
		return FType;
	}

	public TElByteArrayList getValues() {
		return FValues;
	}

	public void setAType(byte[] value) {
		FType = value;
	}

};
