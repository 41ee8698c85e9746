package obnorix.Base;

// DES block cipher (FIPS 46-3). A key schedule is 32 words: for each of the 16 rounds two words
// holding the 48-bit round key as two 24-bit halves (the decryption schedule lists the rounds in
// reverse order, so one routine serves both directions). Block halves arrive as little-endian
// words of bytes 0..3 and 4..7.
public final class SBDES
{
	/**
	 * Bit positions in these tables follow the standard's 1-based numbering, where bit 1 is the
	 * most significant bit of the input.
	 */
	static final byte[] IP = {
		58, 50, 42, 34, 26, 18, 10, 2, 60, 52, 44, 36, 28, 20, 12, 4,
		62, 54, 46, 38, 30, 22, 14, 6, 64, 56, 48, 40, 32, 24, 16, 8,
		57, 49, 41, 33, 25, 17, 9, 1, 59, 51, 43, 35, 27, 19, 11, 3,
		61, 53, 45, 37, 29, 21, 13, 5, 63, 55, 47, 39, 31, 23, 15, 7
	};
	static final byte[] FP = {
		40, 8, 48, 16, 56, 24, 64, 32, 39, 7, 47, 15, 55, 23, 63, 31,
		38, 6, 46, 14, 54, 22, 62, 30, 37, 5, 45, 13, 53, 21, 61, 29,
		36, 4, 44, 12, 52, 20, 60, 28, 35, 3, 43, 11, 51, 19, 59, 27,
		34, 2, 42, 10, 50, 18, 58, 26, 33, 1, 41, 9, 49, 17, 57, 25
	};
	static final byte[] P = {
		16, 7, 20, 21, 29, 12, 28, 17, 1, 15, 23, 26, 5, 18, 31, 10,
		2, 8, 24, 14, 32, 27, 3, 9, 19, 13, 30, 6, 22, 11, 4, 25
	};
	/**
	 * PC1 contains no multiple of 8, so the parity bit of each key byte is dropped.
	 */
	static final byte[] PC1 = {
		57, 49, 41, 33, 25, 17, 9, 1, 58, 50, 42, 34, 26, 18,
		10, 2, 59, 51, 43, 35, 27, 19, 11, 3, 60, 52, 44, 36,
		63, 55, 47, 39, 31, 23, 15, 7, 62, 54, 46, 38, 30, 22,
		14, 6, 61, 53, 45, 37, 29, 21, 13, 5, 28, 20, 12, 4
	};
	static final byte[] PC2 = {
		14, 17, 11, 24, 1, 5, 3, 28, 15, 6, 21, 10,
		23, 19, 12, 4, 26, 8, 16, 7, 27, 20, 13, 2,
		41, 52, 31, 37, 47, 55, 30, 40, 51, 45, 33, 48,
		44, 49, 39, 56, 34, 53, 46, 42, 50, 36, 29, 32
	};
	/**
	 * Per-round rotation counts. They sum to 28, so after 16 rounds C and D are back at their
	 * starting values.
	 */
	static final byte[] SHIFTS = {1, 1, 2, 2, 2, 2, 2, 2, 1, 2, 2, 2, 2, 2, 2, 1};
	/**
	 * Each S-box holds 64 entries as four rows of 16, laid out row-major.
	 */
	static final byte[][] S = {
		{14, 4, 13, 1, 2, 15, 11, 8, 3, 10, 6, 12, 5, 9, 0, 7,
		 0, 15, 7, 4, 14, 2, 13, 1, 10, 6, 12, 11, 9, 5, 3, 8,
		 4, 1, 14, 8, 13, 6, 2, 11, 15, 12, 9, 7, 3, 10, 5, 0,
		 15, 12, 8, 2, 4, 9, 1, 7, 5, 11, 3, 14, 10, 0, 6, 13},
		{15, 1, 8, 14, 6, 11, 3, 4, 9, 7, 2, 13, 12, 0, 5, 10,
		 3, 13, 4, 7, 15, 2, 8, 14, 12, 0, 1, 10, 6, 9, 11, 5,
		 0, 14, 7, 11, 10, 4, 13, 1, 5, 8, 12, 6, 9, 3, 2, 15,
		 13, 8, 10, 1, 3, 15, 4, 2, 11, 6, 7, 12, 0, 5, 14, 9},
		{10, 0, 9, 14, 6, 3, 15, 5, 1, 13, 12, 7, 11, 4, 2, 8,
		 13, 7, 0, 9, 3, 4, 6, 10, 2, 8, 5, 14, 12, 11, 15, 1,
		 13, 6, 4, 9, 8, 15, 3, 0, 11, 1, 2, 12, 5, 10, 14, 7,
		 1, 10, 13, 0, 6, 9, 8, 7, 4, 15, 14, 3, 11, 5, 2, 12},
		{7, 13, 14, 3, 0, 6, 9, 10, 1, 2, 8, 5, 11, 12, 4, 15,
		 13, 8, 11, 5, 6, 15, 0, 3, 4, 7, 2, 12, 1, 10, 14, 9,
		 10, 6, 9, 0, 12, 11, 7, 13, 15, 1, 3, 14, 5, 2, 8, 4,
		 3, 15, 0, 6, 10, 1, 13, 8, 9, 4, 5, 11, 12, 7, 2, 14},
		{2, 12, 4, 1, 7, 10, 11, 6, 8, 5, 3, 15, 13, 0, 14, 9,
		 14, 11, 2, 12, 4, 7, 13, 1, 5, 0, 15, 10, 3, 9, 8, 6,
		 4, 2, 1, 11, 10, 13, 7, 8, 15, 9, 12, 5, 6, 3, 0, 14,
		 11, 8, 12, 7, 1, 14, 2, 13, 6, 15, 0, 9, 10, 4, 5, 3},
		{12, 1, 10, 15, 9, 2, 6, 8, 0, 13, 3, 4, 14, 7, 5, 11,
		 10, 15, 4, 2, 7, 12, 9, 5, 6, 1, 13, 14, 0, 11, 3, 8,
		 9, 14, 15, 5, 2, 8, 12, 3, 7, 0, 4, 10, 1, 13, 11, 6,
		 4, 3, 2, 12, 9, 5, 15, 10, 11, 14, 1, 7, 6, 0, 8, 13},
		{4, 11, 2, 14, 15, 0, 8, 13, 3, 12, 9, 7, 5, 10, 6, 1,
		 13, 0, 11, 7, 4, 9, 1, 10, 14, 3, 5, 12, 2, 15, 8, 6,
		 1, 4, 11, 13, 12, 3, 7, 14, 10, 15, 6, 8, 0, 5, 9, 2,
		 6, 11, 13, 8, 1, 4, 10, 7, 9, 5, 0, 15, 14, 2, 3, 12},
		{13, 2, 8, 4, 6, 15, 11, 1, 10, 9, 3, 14, 5, 0, 12, 7,
		 1, 15, 13, 8, 10, 3, 7, 4, 12, 5, 6, 11, 0, 14, 9, 2,
		 7, 11, 4, 1, 9, 12, 14, 2, 0, 6, 10, 13, 15, 3, 5, 8,
		 2, 1, 14, 7, 4, 10, 8, 13, 15, 12, 9, 0, 3, 5, 6, 11}
	};
	// S-box j followed by the P permutation, for each 6-bit input
	static final int[][] SP = new int[8][64];

	static
	{
		for (int j = 0; j < 8; j++)
			for (int v = 0; v < 64; v++)
			{
				// The outer bits 5 and 0 select the row and bits 4..1 select the column. For
				// example, v = 33 (100001) gives row 3, column 0.
				int row = ((v >>> 4) & 2) | (v & 1);
				int col = (v >>> 1) & 0xF;
				// This places S-box j's four output bits at bits 31-4j .. 28-4j of the 32-bit
				// word, where P expects them.
				int s = S[j][row * 16 + col] << (28 - 4 * j);
				// The mask keeps the sign bit from spreading, so permute sees an unsigned 32-bit
				// input.
				SP[j][v] = (int) permute(s & 0xFFFFFFFFL, 32, P);
			}
	}

	// bit i of the result (1 = most significant of outBits) is bit table[i] of the inBits-wide input
	static final long permute(long input, int inBits, byte[] table)
	{
		long result = 0L;
		for (int i = 0; i < table.length; i++)
			result = (result << 1) | ((input >>> (inBits - table[i])) & 1L);
		return result;
	}

	/**
	 * Reads key bytes 0..7 big-endian and writes 32 words into schedule. With decrypt set, the
	 * round keys are stored in reverse order.
	 */
	static final void makeSchedule(byte[] key, int[] schedule, boolean decrypt)
	{
		long k = 0L;
		for (int i = 0; i < 8; i++)
			k = (k << 8) | (key[i] & 0xFFL);
		long cd = permute(k, 64, PC1);
		// C is the upper 28 bits of the PC1 output and D the lower 28.
		int c = (int) (cd >>> 28) & 0x0FFFFFFF;
		int d = (int) cd & 0x0FFFFFFF;
		for (int round = 0; round < 16; round++)
		{
			for (int s = 0; s < SHIFTS[round]; s++)
			{
				// This is a left rotation within 28 bits; the mask clears what shifts past bit 27.
				c = ((c << 1) | (c >>> 27)) & 0x0FFFFFFF;
				d = ((d << 1) | (d >>> 27)) & 0x0FFFFFFF;
			}
			long sub = permute(((long) c << 28) | d, 56, PC2);
			// Storing decryption keys in reverse lets encrypt serve both directions.
			int pos = decrypt ? 15 - round : round;
			// Bits 47..24 of the round key go to S-boxes 0..3 and bits 23..0 to S-boxes 4..7.
			schedule[2 * pos] = (int) (sub >>> 24) & 0xFFFFFF;
			schedule[2 * pos + 1] = (int) sub & 0xFFFFFF;
		}
	}

	public static final void expandKeyForEncryption(byte[] key, int[] expandedKey)
	{
		makeSchedule(key, expandedKey, false);
	}

	public static final void expandKeyForDecryption(byte[] key, int[] expandedKey)
	{
		makeSchedule(key, expandedKey, true);
	}

	static final int f(int r, int k0, int k1)
	{
		int result = 0;
		for (int j = 0; j < 8; j++)
		{
			// the expansion E: six bits starting one before the nibble of S-box j
			int e = Integer.rotateLeft(r, 4 * j - 1) >>> 26;
			// Six key bits per S-box, taken from the top of each 24-bit word. For j = 0 the shift
			// is 18; for j = 3 it is 0.
			int kb = j < 4 ? (k0 >>> (18 - 6 * j)) & 0x3F : (k1 >>> (18 - 6 * (j - 4))) & 0x3F;
			// P sends the disjoint nibbles of different S-boxes to disjoint bits, so OR here
			// equals XOR.
			result |= SP[j][e ^ kb];
		}
		return result;
	}

	// runs the 16 rounds of the schedule over the block held in data[0] (bytes 0..3) and iv[0] (bytes 4..7)
	public static final void encrypt(int[] data, int[] iv, int[] expandedKey)
	{
		// reverseBytes undoes the little-endian packing, so bytes 0..7 of the block read
		// big-endian with data[0] in the high half.
		long block = ((long) Integer.reverseBytes(data[0]) << 32) | (Integer.reverseBytes(iv[0]) & 0xFFFFFFFFL);
		block = permute(block, 64, IP);
		int l = (int) (block >>> 32);
		int r = (int) block;
		for (int round = 0; round < 16; round++)
		{
			int t = r;
			r = l ^ f(r, expandedKey[2 * round], expandedKey[2 * round + 1]);
			l = t;
		}
		// The loop also swaps the halves after round 16, so they are swapped back here before FP.
		block = permute(((long) r << 32) | (l & 0xFFFFFFFFL), 64, FP);
		// Both words are overwritten with the result in the same little-endian packing.
		data[0] = Integer.reverseBytes((int) (block >>> 32));
		iv[0] = Integer.reverseBytes((int) block);
	}
}
