/*
 * Holds a DNS public-key (DNSKEY) resource record: flags, protocol, algorithm and key bytes, read
 * from and written to record data, plus a 16-bit key tag derived from them. read and the setters
 * for algorithm, flags, protocol, key and the two flag bits call recalcKeyTag, so the tag follows
 * the fields they change. The constructor and assign set fields directly without recomputing the
 * tag. calcRData and saveRData share one layout: two flag bytes, protocol, algorithm, then the
 * key.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElDNSPublicKeyRecord extends TElDNSResourceRecord {
	protected byte FAlgorithm;
	protected short FFlags;
	/**
	 * Derived from the other fields by recalcKeyTag; no setter writes it directly.
	 */
	protected short FKeyTag;
	protected byte FProtocol;
	protected byte[] FPublicKey;

	@Override
	public void assign(TElDNSResourceRecord Source) {
		super.assign(Source);
		if (Source instanceof TElDNSPublicKeyRecord) {
			TElDNSPublicKeyRecord src = (TElDNSPublicKeyRecord)Source;
			FAlgorithm = src.FAlgorithm;
			FFlags = src.FFlags;
			FKeyTag = src.FKeyTag;
			FProtocol = src.FProtocol;
			// The key tag is taken from the source as it stands rather than recomputed here.
			FPublicKey = SBBufferUtils.cloneArray(src.FPublicKey);
		}
	}

	@Override
	protected int calcRData() {
		// Four fixed bytes (2 flags, 1 protocol, 1 algorithm) plus the key; a 5-byte key gives 9,
		// matching what saveRData writes.
		return (FPublicKey != null ? FPublicKey.length : 0) + 4;
	}

	/**
	 * Fields are set directly, so the key tag stays 0 until read or a setter runs recalcKeyTag.
	 */
	public TElDNSPublicKeyRecord() {
		FAlgorithm = (byte)(0);
		FFlags = (short)(0);
		FKeyTag = (short)(0);
		FProtocol = (byte)(3);
		FPublicKey = new byte[0];
		setResourceType(TSBDNSResourceType.dnsPublicKey);
	}

	@Override
	public void read(byte[] Buffer, short[] offset) {
		// The base read advances its own one-element position; copying it back lets the caller see
		// the position after this record.
		short[] v_offset = new short[1];
		v_offset[0] = offset[0];
		super.read(Buffer, v_offset);
		offset[0] = v_offset[0];

		// Data that is null or shorter than 4 bytes cannot hold the fixed header, so reading fails
		// with error 42810.
		if ((FData == null) || (FData != null ? FData.length : 0) < 4)
			throw new EElDNSSECError(42810, "Invalid Public Key (DNSKEY) record data size: %d (expected at least 4 bytes)", ((FData) != null ? FData.length : 0));

		// Bytes 0-1 give the flags big-endian, byte 2 the protocol, byte 3 the algorithm; e.g. 01
		// 01 03 08 gives flags 0x0101, protocol 3, algorithm 8.
		FFlags = ((short)(((((int)(FData[0])) & 0xff) << 8) | (((int)(FData[1])) & 0xff)));
		FProtocol = FData[2];
		FAlgorithm = FData[3];

		// The key is sized to the bytes after the header; exactly 4 bytes of data leave an empty
		// key and skip the copy.
		FPublicKey = (byte[])system.fpc_setlength_dynarr_generic(FPublicKey, new byte[((((FData) != null ? FData.length : 0)) - 4)], false, true);
		if (((FPublicKey) != null ? FPublicKey.length : 0) > 0) 
			SBBufferUtils.sbMove(FData, 4, FPublicKey, 0, (((FPublicKey) != null ? FPublicKey.length : 0)));

		recalcKeyTag();
	}

	/**
	 * Algorithm 1 takes the two bytes just before the last key byte, big-endian; other algorithms
	 * sum 16-bit words over the record data. For flags 0x0101, protocol 3, algorithm 8, key 01 02
	 * 03: 0x0308 + 0x0101 = 0x0409, then +0x0100, +0x0002, +0x0300 gives 0x080B, no carry, tag
	 * 0x080B.
	 */
	protected final void recalcKeyTag() {
		// RSA/MD5
		if ((((int)(FAlgorithm)) & 0xff) == 1)
			
		{
			FKeyTag = (short)(0);
			// A key of 2 bytes or fewer leaves the tag at 0.
			if (((FPublicKey) != null ? FPublicKey.length : 0) > 2) 
				FKeyTag = ((short)(((((int)(FPublicKey[((((FPublicKey) != null ? FPublicKey.length : 0)) - 3)])) & 0xff) << 8) | (((int)(FPublicKey[((((FPublicKey) != null ? FPublicKey.length : 0)) - 2)])) & 0xff)));
		}
		else 
		{
			// Protocol and algorithm form one word, in the order they occupy bytes 2-3 of the
			// record data.
			int ac = ((((int)(FAlgorithm)) & 0xff)) | ((((((((int)(FProtocol)) & 0xff)) << 8))));
			ac = ac + ((((int)(FFlags)) & 0xffff));

			int v = (((FPublicKey) != null ? FPublicKey.length : 0)) - 1;
			int i = -1 ;
			while (v > i) {
				i++;
				// Even key offsets are high bytes and odd ones low bytes, continuing the word
				// pairing after the 4-byte header.
				if (((i) & 1) == 0) 
					ac = ac + ((((FPublicKey[i] & 0xff) & 0xff)) << 8);
				else 
					ac = ac + ((int)(FPublicKey[i]) & 0xff);
			}

			// Folds the bits above 15 back into the sum once, then only the low 16 bits are kept
			// as the tag.
			ac = ac + ((((ac) >>>(16)) & 0xffff));
			FKeyTag = (short)((ac & 0xffff));
		}
	}

	@Override
	protected void saveRData(byte[][] Buffer, int[] offset) {
		// Each field is written at offset[0], which then moves past it; Buffer[0] needs room for
		// calcRData() bytes from the starting offset.
		SBUtils.swapUInt16(FFlags, Buffer, offset);
		Buffer[0][offset[0]] = FProtocol;
		offset[0] = offset[0] + 1;
		Buffer[0][offset[0]] = FAlgorithm;
		offset[0] = offset[0] + 1;
		if (((FPublicKey) != null ? FPublicKey.length : 0) > 0) 
			{
				SBBufferUtils.sbMove(FPublicKey, 0, Buffer[0], offset[0], (((FPublicKey) != null ? FPublicKey.length : 0)));
				offset[0] = offset[0] + ((FPublicKey) != null ? FPublicKey.length : 0);
			}
	}

	public final void setAlgorithm(byte value) {
		// An unchanged value skips the tag recomputation; the other field setters follow the same
		// rule.
		if (((((int)(FAlgorithm)) & 0xff)) != ((((int)(value)) & 0xff))) 
		{
			FAlgorithm = (byte)((((int)(value)) & 0xff));
			recalcKeyTag();
		}
	}

	public final void setFlags(short value) {
		if (((((int)(FFlags)) & 0xffff)) != ((((int)(value)) & 0xffff))) 
		{
			FFlags = (short)((((int)(value)) & 0xffff));
			recalcKeyTag();
		}
	}

	public final void setProtocol(byte value) {
		if (((((int)(FProtocol)) & 0xff)) != ((((int)(value)) & 0xff))) 
		{
			FProtocol = (byte)((((int)(value)) & 0xff));
			recalcKeyTag();
		}
	}

	public final void setPublicKey(byte[] value) {
		// Only when compareMem reports different contents is the key replaced and the tag
		// recomputed.
		if (!SBBufferUtils.compareMem(FPublicKey, value))
		{
			FPublicKey = SBBufferUtils.cloneArray(value);
			recalcKeyTag();
		}
	}

	/**
	 * Bit 0 of the flags; &= narrows back to short and keeps the other bits. Unlike the setters
	 * above, the tag is recomputed even when the bit already had this value.
	 */
	public final void setSecureEntryPoint(boolean value) {
		if (!value)
			FFlags &= 0xFFFE;
		else
			FFlags = ((short)((((int)(FFlags)) | 0x01)));
		recalcKeyTag();
	}

	/**
	 * Bit 8 (0x0100) of the flags, handled as for bit 0.
	 */
	public final void setZoneKey(boolean value) {
		if (!value)
			FFlags &= 0xFEFF;
		else
			FFlags = ((short)((((int)(FFlags)) | 0x0100)));
		recalcKeyTag();
	}

	public static void fpc_init_typed_consts_helper() {
		
	}

	static {
		fpc_init_typed_consts_helper();
	}

	/* thunk */
	public static TElDNSPublicKeyRecord create(Class<? extends TElDNSResourceRecord> ArgType0) {
		VirtualClassMethodProcVar p = new VirtualClassMethodProcVar();
		new VirtualClassMethodProcVar(ArgType0, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(p);
		return p.invoke();
	}

	/* standard virtual constructor impl */
	public static TElDNSPublicKeyRecord create__fpcvirtualclassmethod__(Class<? extends TElDNSResourceRecord> of) {
		return new TElDNSPublicKeyRecord();
	}

	private static final class VirtualClassMethodProcVar extends FpcBaseProcVarType {
		public VirtualClassMethodProcVar() {}

		public VirtualClassMethodProcVar(Object o, String s, Class[] a) {
			super(o, s, a);
		}

		public VirtualClassMethodProcVar(TMethod method) {
			super(method);
		}

		public final TElDNSPublicKeyRecord invoke() {
			return (TElDNSPublicKeyRecord)invokeObjectFunc(new Object[] { });
		}
	}

	public byte getAlgorithm() {
	return FAlgorithm;
}
	public short getFlags() {
	return FFlags;
}
	public short getKeyTag() {
	return FKeyTag;
}
	public byte getProtocol() {
	return FProtocol;
}
	/**
	 * Returns the stored array itself; changing its bytes does not update the key tag.
	 */
	public byte[] getPublicKey() {
	return FPublicKey;
}
	public final boolean getSecureEntryPoint() {
    return (((int)(FFlags)) & 0x01) != 0;
	}

	public final boolean getZoneKey() {
    return (((int)(FFlags)) & 0x0100) != 0;
	}

}
