/*
 * Implements the IDEA block cipher on 16-bit words held in masked ints. expandKeyForEncryption
 * turns a 16-byte key into 52 subkeys, and expandKeyForDecryption derives a second 52-word
 * schedule from that one. encrypt runs one 64-bit block in place through a 52-word schedule, with
 * mMod and invert supplying arithmetic modulo 65537.
 */
package obnorix.Base;

public final class SBIDEA
{
	public static boolean IdeaEnabled = true;
	public static final byte TIDEAExpandedKeySize = (byte)104;
	public static final byte TIDEAExpandedKeyLength = (byte)(TIDEAExpandedKeySize / (byte)2);
	
	/**
	 * Computes the inverse modulo 65537 by the extended Euclidean algorithm; 0 (standing for
	 * 65536) and 1 are returned unchanged. Example: n = 2 gives tj = 32768 and ni = 1, so the
	 * result is (1 - 32768) & 0xFFFF = 32769, and 2 * 32769 = 65538 ≡ 1.
	 */
	static final short invert(short num)
{
	int result;
	int n;
	int ni;
	int ti;
	int tj;
	int tq;

	n = num & 0xFFFF;
	result = n;

	if ((n > 1)) {
		tj = (0x10001 / n) & 0xFFFF;
		ni = (0x10001 % n) & 0xFFFF;
		ti = 1;

		while (true) {
			if ((ni == 1)) {
				result = (1 - tj) & 0xFFFF;
				break;
			}

			tq = (n / ni) & 0xFFFF;
			n = (n % ni) & 0xFFFF;
			ti = (ti + ((tq * tj) & 0xFFFF)) & 0xFFFF;

			if ((n == 1)) {
				result = ti;
				break;
			}

			tq = (ni / n) & 0xFFFF;
			ni = (ni % n) & 0xFFFF;
			tj = (tj + ((tq * ti) & 0xFFFF)) & 0xFFFF;
		}
	}

	return (short)result;
}

public static final void expandKeyForEncryption(byte[] uKey, short[] expandedKey)
{
	int ik;

	for (ik = 0; ik < 8; ik++) {
		expandedKey[ik] = (short)(((uKey[ik * 2] & 0xFF) << 8) | (uKey[ik * 2 + 1] & 0xFF));
	}

	// Each group of eight is the previous 128 bits rotated left by 25: for ik = 8 this is k1 << 9
	// | k2 >>> 7, while ik = 14 wraps around to use k7 and k0.
	for (ik = 8; ik < TIDEAExpandedKeyLength; ik++) {
		expandedKey[ik] = (short)((((expandedKey[((ik + 1) & 7) + (ik & ~7) - 8] & 0xFFFF) << 9) | ((expandedKey[((ik + 2) & 7) + (ik & ~7) - 8] & 0xFFFF) >>> 7)) & 0xFFFF);
	}
}

public static final void expandKeyForDecryption(short[] encryptKey, short[] decryptKey)
{
	int i;
	int i17;
	int p;
	int t1, t2, t3;
	t1 = invert((short)((encryptKey[0]) & 0xFFFF)) & 0xFFFF;
	t2 = (0x10000 - ((encryptKey[1]) & 0xFFFF)) & 0xFFFF;
	t3 = (0x10000 - ((encryptKey[2]) & 0xFFFF)) & 0xFFFF;
	decryptKey[TIDEAExpandedKeyLength - 1] = (short)((invert((short)(encryptKey[3] & 0xFFFF))) & 0xFFFF);
	decryptKey[TIDEAExpandedKeyLength - 2] = (short)t3;
	decryptKey[TIDEAExpandedKeyLength - 3] = (short)t2;
	decryptKey[TIDEAExpandedKeyLength - 4] = (short)t1;

	i17 = 4;
	p = TIDEAExpandedKeyLength - 4;

	// Each pass copies a round's two MA keys unchanged and stores the next four keys inverted or
	// negated, with the additive pair exchanged, filling the schedule downward from 48 to 0.
	for (i = 0; i < 8; i++) {
		t1 = (encryptKey[i17++]) & 0xFFFF;
		decryptKey[p - 1] = (short)(encryptKey[i17++] & 0xFFFF);
		decryptKey[p - 2] = (short)t1;
		t1 = invert((short)((encryptKey[i17++]) & 0xFFFF)) & 0xFFFF;
		t2 = (0x10000 - ((encryptKey[i17++]) & 0xFFFF)) & 0xFFFF;
		t3 = (0x10000 - ((encryptKey[i17++]) & 0xFFFF)) & 0xFFFF;
		decryptKey[p - 3] = (short)((invert((short)(encryptKey[i17++] & 0xFFFF))) & 0xFFFF);
		decryptKey[p - 4] = (short)t2;
		decryptKey[p - 5] = (short)t3;
		decryptKey[p - 6] = (short)t1;
		p -= 6;
	}
	/* the additive keys of the first decryption round are not swapped */
	t1 = decryptKey[2];
	// The last pass left that pair exchanged at 1 and 2; this undoes it.
	decryptKey[2] = decryptKey[1];
	decryptKey[1] = (short)t1;
}

/**
 * plainText[0] and cipherText[0] hold the block's two halves, first byte lowest, and both are
 * overwritten. Example: 0x04030201 gives x1 = 0x0102 and x2 = 0x0304.
 */
public final static void encrypt(final int[] plainText, final int[] cipherText, final short[] expandedKey)
{
	int x1, x2, x3, x4;
	int t12, t34, t56;
	int r, ik;
	x1 = (((plainText[0]) << 8) | ((plainText[0]) >>> 8 & 0xFF)) & 0xFFFF;
	x2 = ((((plainText[0]) >>> 8 & 0xFF00) | ((plainText[0]) >>> 24))) & 0xFFFF;
	x3 = (((cipherText[0]) << 8) | ((cipherText[0]) >>> 8 & 0xFF)) & 0xFFFF;
	x4 = ((((cipherText[0]) >>> 8 & 0xFF00) | ((cipherText[0]) >>> 24))) & 0xFFFF;

	for (r = 0, ik = 0; r < 8; ik += 6, r++) {

		int p, q;

		x1 = mMod(x1 & 0xFFFF, expandedKey[ik] & 0xFFFF);
		x2 = (x2 + (expandedKey[ik + 1] & 0xFFFF)) & 0xFFFF;
		x3 = (x3 + (expandedKey[ik + 2] & 0xFFFF)) & 0xFFFF;
		x4 = mMod(x4 & 0xFFFF, expandedKey[ik + 3] & 0xFFFF);

		t34 = (x3 ^ x1) & 0xFFFF;

		t34 = mMod(t34 & 0xFFFF, expandedKey[ik + 4] & 0xFFFF);

		t12 = (x2 ^ x4) + t34;
		t12 &= 0xFFFF;

		t12 = mMod(t12 & 0xFFFF, expandedKey[ik + 5] & 0xFFFF);

		t56 = (t12 + t34) & 0xFFFF;

		x1 = (x1 ^ t12) & 0xFFFF;
		x4 = (x4 ^ t56) & 0xFFFF;

		p = x3;
		q = x2;
		x3 = (q ^ t56) & 0xFFFF;
		x2 = (p ^ t12) & 0xFFFF;
	}
	/*;  Output transformation */

	x1 = mMod(x1 & 0xFFFF, expandedKey[ik] & 0xFFFF);
	// x3 takes key ik+1 and is written second, which undoes the last round's exchange of x2 and
	// x3.
	x3 = (x3 + (expandedKey[ik + 1] & 0xFFFF)) & 0xFFFF;
	x2 = (x2 + (expandedKey[ik + 2] & 0xFFFF)) & 0xFFFF;
	x4 = mMod(x4 & 0xFFFF, expandedKey[ik + 3] & 0xFFFF);

	plainText[0] = ((((x1 >>> 8) & 0xFF) | ((x1 & 0xFF) << 8)) & 0xFFFF) | (((x3 & 0xFF00) << 8) | (x3 << 24));
	cipherText[0] = ((((x2 & 0x00FF) << 8) | (x2 >>> 8)) & 0xFFFF) | (((x4 & 0xFF00) << 8 ) | (x4 << 24));
}

/*
 * Multiplication modulo 0x10001, where the value 0 stands for 0x10000.
 */
private static int mMod(int a, int b)
{
	int p, arg;
	p = a * b;
	if (p != 0) {
		// Since 65536 ≡ -1, the product reduces to low - high. It is kept positive by adding 65537
		// and taking one back when low >= high. Example: 2 * 3 gives 65543, then 65542, masked to
		// 6.
		arg = (p & 0xFFFF) + 0x10001 - (p >>> 16);
		if (arg > 0x10000) {
			arg--;
		}
		return arg & 0xFFFF;
	} else {
		// A zero operand stands for 65536 ≡ -1, so the result is 65537 - a - b.
		return (0x10001 - a - b) & 0xFFFF;
	}
}
}
