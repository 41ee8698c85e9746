package obnorix.Base;

/**
 * Attribute certificate (RFC 5755) attribute and extension OIDs, and the BIT STRING form of its
 * flag sets.
 */
public final class SBAttrCert
{
	// 1.3.6.1.5.5.7.10.1
	public static final TByteArrayConst SB_OID_AC_AUTHENTICATION_INFO = TByteArrayConst.assign(new byte[] { (byte)0x2b, (byte)0x06, (byte)0x01, (byte)0x05, (byte)0x05, (byte)0x07, (byte)0x0a, (byte)0x01 });
	// 1.3.6.1.5.5.7.10.2
	public static final TByteArrayConst SB_OID_AC_ACCESS_IDENTITY = TByteArrayConst.assign(new byte[] { (byte)0x2b, (byte)0x06, (byte)0x01, (byte)0x05, (byte)0x05, (byte)0x07, (byte)0x0a, (byte)0x02 });
	// 1.3.6.1.5.5.7.10.3
	public static final TByteArrayConst SB_OID_AC_CHARGING_IDENTITY = TByteArrayConst.assign(new byte[] { (byte)0x2b, (byte)0x06, (byte)0x01, (byte)0x05, (byte)0x05, (byte)0x07, (byte)0x0a, (byte)0x03 });
	// 1.3.6.1.5.5.7.10.4
	public static final TByteArrayConst SB_OID_AC_GROUP = TByteArrayConst.assign(new byte[] { (byte)0x2b, (byte)0x06, (byte)0x01, (byte)0x05, (byte)0x05, (byte)0x07, (byte)0x0a, (byte)0x04 });
	// 2.5.4.72
	public static final TByteArrayConst SB_OID_AC_AT_ROLE = TByteArrayConst.assign(new byte[] { (byte)0x55, (byte)0x04, (byte)0x48 });
	// 2.5.4.55
	public static final TByteArrayConst SB_OID_AC_AT_CLEARANCE = TByteArrayConst.assign(new byte[] { (byte)0x55, (byte)0x04, (byte)0x37 });
	// 1.3.6.1.5.5.7.1.4
	public static final TByteArrayConst SB_OID_AC_AUDIT_IDENTITY = TByteArrayConst.assign(new byte[] { (byte)0x2b, (byte)0x06, (byte)0x01, (byte)0x05, (byte)0x05, (byte)0x07, (byte)0x01, (byte)0x04 });
	// 2.5.29.55
	public static final TByteArrayConst SB_OID_AC_TARGET_INFORMATION = TByteArrayConst.assign(new byte[] { (byte)0x55, (byte)0x1d, (byte)0x37 });
	// 2.5.29.56
	public static final TByteArrayConst SB_OID_AC_NO_REV_AVAIL = TByteArrayConst.assign(new byte[] { (byte)0x55, (byte)0x1d, (byte)0x38 });

	/**
	 * This mirrors the eight low bits of B: 0x01 gives 0x80 and 0x06 gives 0x60. Higher bits of B
	 * are ignored.
	 */
	static final int reverseBits(int B)
	{
		int r = 0;
		for (int i = 0; i < 8; i++)
			if ((B & (1 << i)) != 0)
				r |= 0x80 >> i;
		return r;
	}

	/**
	 * Turns BIT STRING contents (the unused-bits octet, then the bits) into a value whose named
	 * bit i is bit i % 8 of byte (length - 1 - i / 8): the bit order is reversed, so bit 0 of the
	 * string is the lowest bit of the last byte. Contents with no bits give an empty array.
	 */
	public static final byte[] acReadBitString(byte[] Content)
	{
		// The unused-bits octet is never read, because those bits are zero in DER and add nothing
		// to the value. Content of one byte or less gives an empty result.
		int n = (Content != null ? Content.length : 0) - 1;
		if (n <= 0)
			return new byte[0];
		byte[] Result = new byte[n];
		for (int j = 0; j < n; j++)
			Result[n - 1 - j] = (byte)reverseBits(Content[1 + j] & 0xff);
		return Result;
	}

	/**
	 * Inverse of acReadBitString, in DER form: trailing zero bits are dropped and their count is
	 * put in the unused-bits octet.
	 */
	public static final byte[] acWriteBitString(byte[] Value)
	{
		int n = Value != null ? Value.length : 0;
		byte[] bits = new byte[n];
		for (int j = 0; j < n; j++)
			bits[j] = (byte)reverseBits(Value[n - 1 - j] & 0xff);
		int len = n;
		// Trailing zero bytes carry no set bits, so they are dropped; an empty or all-zero value
		// gives just 00.
		while ((len > 0) && (bits[len - 1] == 0))
			len--;
		int unused = 0;
		if (len > 0)
			while ((bits[len - 1] & (1 << unused)) == 0)
				unused++;
		byte[] Result = new byte[len + 1];
		Result[0] = (byte)unused;
		System.arraycopy(bits, 0, Result, 1, len);
		return Result;
	}
}
