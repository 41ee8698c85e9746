/*
 * Maps six classification flags to bits 0 to 5 of a BIT STRING. loadFromTag decodes the bytes into
 * FValue and reads the flags from it. saveToTag copies the flags back into FValue before encoding,
 * so setter changes reach FValue only at save time, and the other bits pass through a load and
 * save unchanged.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public class TElACClassList extends TSBBaseObject {
	protected boolean FConfidential;

	protected boolean FRestricted;

	protected boolean FSecret;

	protected boolean FTopSecret;

	protected boolean FUnclassified;

	protected boolean FUnmarked;

	protected byte[] FValue;

	static {
		fpc_init_typed_consts_helper();
	}

	public TElACClassList() {
		super();
		FUnclassified = true;
		// Starts as one zero byte, so bits 0 to 7 can be addressed; the Unclassified flag reaches
		// its bit only when saveToTag runs.
		FValue = (byte[]) system.fpc_setlength_dynarr_generic(FValue, new byte[1], false, true);
	}

	public void Destroy() {
		byte[][] dynArray = new byte[1][];
		system.fpc_initialize_array_dynarr(dynArray, 0);

		dynArray[0] = FValue;

		SBUtils.releaseArray(dynArray);

		FValue = dynArray[0];

		super.Destroy();
	}

	protected final boolean getBit(int Index) {
		// Bits count from the low end of the last byte: the byte is length - Index/8 - 1 and the
		// mask is 1 << (Index%8). So Index 5 in a one-byte value is byte 0 with mask 0x20, and
		// Index 9 in a two-byte value is byte 0 with mask 0x02.
		return (FValue[(FValue != null ? FValue.length : 0) - (Index / 8) - 1] & ((1 << (Index % 8)) & 0xff)) != 0;
	}

	protected final void setBit(int Index, boolean Value) {
		if (!Value)
			FValue[(FValue != null ? FValue.length : 0) - (Index / 8) - 1] &= ((~(long) ((1 << (Index % 8))) & 0xff) & 0xff) >>> 0;
		else
			FValue[(FValue != null ? FValue.length : 0) - (Index / 8) - 1] |= ((1 << (Index % 8)) & 0xff);
	}

	public final void loadFromTag(TElASN1SimpleTag T) {
		if (!T.checkType((byte) 3, false))
			throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");

		FValue = SBAttrCert.acReadBitString(T.getContent());
		// An empty result is rejected because getBit would then index byte -1.
		if ((FValue != null ? FValue.length : 0) == 0)
			throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");

		FUnmarked = getBit(0);
		FUnclassified = getBit(1);
		FRestricted = getBit(2);
		FConfidential = getBit(3);
		FSecret = getBit(4);
		FTopSecret = getBit(5);
	}

	/**
	 * Needs FValue to hold at least one byte, as it does after construction or a successful load.
	 */
	public final void saveToTag(TElASN1SimpleTag T) {
		setBit(0, FUnmarked);
		setBit(1, FUnclassified);
		setBit(2, FRestricted);
		setBit(3, FConfidential);
		setBit(4, FSecret);
		setBit(5, FTopSecret);
		T.setTagId((byte) 3);
		T.setContent(SBAttrCert.acWriteBitString(FValue));
	}

	public static void fpc_init_typed_consts_helper() {

	}

	public boolean getConfidential() {
		return FConfidential;
	}

	public boolean getRestricted() {
		return FRestricted;
	}

	public boolean getSecret() {
		return FSecret;
	}

	public boolean getTopSecret() {
		return FTopSecret;
	}

	public boolean getUnclassified() {
		return FUnclassified;
	}

	public boolean getUnmarked() {
		return FUnmarked;
	}

	public byte[] getValue() {
		return FValue;
	}

	public void setConfidential(boolean value) {
		FConfidential = value;
	}

	public void setRestricted(boolean value) {
		FRestricted = value;
	}

	public void setSecret(boolean value) {
		FSecret = value;
	}

	public void setTopSecret(boolean value) {
		FTopSecret = value;
	}

	public void setUnclassified(boolean value) {
		FUnclassified = value;
	}

	public void setUnmarked(boolean value) {
		FUnmarked = value;
	}

	public void setValue(byte[] value) {
		FValue = value;
	}

};
