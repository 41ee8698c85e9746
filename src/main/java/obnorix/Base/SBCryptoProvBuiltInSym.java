package obnorix.Base;

/**
 * Helpers of the built-in block cipher modes: the GHASH reduction table of GCM and the counter
 * and length arithmetic of CCM.
 */
public final class SBCryptoProvBuiltInSym
{
	/**
	 * GCM reduction for the 4-bit table multiplication: entry r is what the four bits r shifted
	 * out of Z contribute, modulo the field polynomial x^128 + x^7 + x^2 + x + 1, placed at the top
	 * of the high 64-bit half.
	 */
	public static final long[] GCM_REM_BITS = new long[16];

	static
	{
		// Each entry is the XOR of the reduction constant shifted for every set bit of r. For
		// example, r = 1 gives 0x1C20 and r = 8 gives 0xE100, before the shift by 48.
		for (int r = 0; r < 16; r++)
		{
			long v = 0L;
			for (int b = 0; b < 4; b++)
				if (((r >>> b) & 1) != 0)
					v ^= 0xE100L >>> (3 - b);
			GCM_REM_BITS[r] = v << 48;
		}
	}

	/** The number of significant bits of value (0 for 0). */
	public static final int bitCount(long value)
	{
		// For example, 5 gives 3. Any negative value gives 64.
		return 64 - Long.numberOfLeadingZeros(value);
	}

	/**
	 * counterOut[0] receives the 16-byte CCM counter block counterIn[0] with its low 24 bits
	 * (bytes 13..15, big-endian) incremented; counterIn and counterOut may hold the same array.
	 */
	public static final void ccmInc24(byte[][] counterIn, byte[][] counterOut)
	{
		byte[] src = counterIn[0];
		byte[] dst = counterOut[0];
		// A missing or wrongly sized output gets a fresh array, which replaces counterOut[0].
		if (dst == null || dst.length != src.length)
			dst = new byte[src.length];
		if (dst != src)
			System.arraycopy(src, 0, dst, 0, src.length);
		int n = dst.length;
		// The carry runs through bytes n-1 down to n-3 only. For example, ..00 FF FF becomes ..01
		// 00 00, and FF FF FF wraps to 00 00 00 with byte n-4 left alone.
		for (int i = n - 1; i >= n - 3; i--)
		{
			dst[i]++;
			if (dst[i] != 0)
				break;
		}
		counterOut[0] = dst;
	}
}
