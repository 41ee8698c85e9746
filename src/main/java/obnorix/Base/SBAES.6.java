package obnorix.Base;

// AES block decryption routines for 128-bit and 192-bit keys, built on the inverse
// T-tables and the last-round inverse table.
public final class SBAES {

	/**
	 * Inverse round tables indexed by one byte (0..255); each call reads them without a null
	 * check, so they must be filled before either decrypt method runs.
	 */
	static int[] FInv0;
	static int[] FInv1;
	static int[] FInv2;
	static int[] FInv3;
	/**
	 * Last-round table: each entry is used as a single byte value and shifted into place, so only
	 * its low 8 bits may be set or the shifted values would overlap.
	 */
	static int[] LFInv;

	/**
	 * Decrypts one block in place: each of w0..w3 holds one 32-bit column in element 0, and the
	 * result overwrites that element. exp must hold at least 44 words (11 round keys of 4 words);
	 * it is read from the top down, starting with exp[40..43] and ending with exp[0..3].
	 */
	public static final void decrypt128(int[] w0, int[] w1, int[] w2, int[] w3, int[] exp) {
		// primary variables
		int sw0 = w0[0];
		// All four inputs are read before any output is written, so passing the same array for two
		// columns would not corrupt the input, though the outputs would overwrite each other.
		int sw1 = w1[0];
		int sw2 = w2[0];
		int sw3 = w3[0];

		// Initial AddRoundKey uses the last round key, exp[40..43], because decryption walks the
		// schedule backwards.
		int w34 = sw0 ^ exp[40];
		int w54 = sw1 ^ exp[41];
		int w74 = sw2 ^ exp[42];
		int w94 = sw3 ^ exp[43];

		// 0
		int w33 = FInv1[w94 >>> 8 & 0xFF] ^ FInv0[w34 & 0xFF] ^ FInv2[w74 >>> 16 & 0xFF] ^ FInv3[w54 >>> 24 & 0xFF] ^ exp[36];
		// Column j takes byte 0 from column j, byte 1 from column j-1, byte 2 from column j-2 and
		// byte 3 from column j-3 (mod 4). For w53 that is w54, w34, w94 and w74. This is the
		// inverse ShiftRows merged into the table lookups; the index pattern must match in every
		// round.
		int w53 = FInv1[w34 >>> 8 & 0xFF] ^ FInv0[w54 & 0xFF] ^ FInv2[w94 >>> 16 & 0xFF] ^ FInv3[w74 >>> 24 & 0xFF] ^ exp[37];
		int w73 = FInv1[w54 >>> 8 & 0xFF] ^ FInv0[w74 & 0xFF] ^ FInv2[w34 >>> 16 & 0xFF] ^ FInv3[w94 >>> 24 & 0xFF] ^ exp[38];
		int w93 = FInv1[w74 >>> 8 & 0xFF] ^ FInv0[w94 & 0xFF] ^ FInv2[w54 >>> 16 & 0xFF] ^ FInv3[w34 >>> 24 & 0xFF] ^ exp[39];

		// 1
		int w32 = FInv1[w93 >>> 8 & 0xFF] ^ FInv0[w33 & 0xFF] ^ FInv2[w73 >>> 16 & 0xFF] ^ FInv3[w53 >>> 24 & 0xFF] ^ exp[32];
		// Each round reads only the previous round's four words, so the four statements within a
		// round can be reordered among themselves but not across rounds.
		int w52 = FInv1[w33 >>> 8 & 0xFF] ^ FInv0[w53 & 0xFF] ^ FInv2[w93 >>> 16 & 0xFF] ^ FInv3[w73 >>> 24 & 0xFF] ^ exp[33];
		int w72 = FInv1[w53 >>> 8 & 0xFF] ^ FInv0[w73 & 0xFF] ^ FInv2[w33 >>> 16 & 0xFF] ^ FInv3[w93 >>> 24 & 0xFF] ^ exp[34];
		int w92 = FInv1[w73 >>> 8 & 0xFF] ^ FInv0[w93 & 0xFF] ^ FInv2[w53 >>> 16 & 0xFF] ^ FInv3[w33 >>> 24 & 0xFF] ^ exp[35];

		// 2
		int w31 = FInv1[w92 >>> 8 & 0xFF] ^ FInv0[w32 & 0xFF] ^ FInv2[w72 >>> 16 & 0xFF] ^ FInv3[w52 >>> 24 & 0xFF] ^ exp[28];
		int w51 = FInv1[w32 >>> 8 & 0xFF] ^ FInv0[w52 & 0xFF] ^ FInv2[w92 >>> 16 & 0xFF] ^ FInv3[w72 >>> 24 & 0xFF] ^ exp[29];
		int w71 = FInv1[w52 >>> 8 & 0xFF] ^ FInv0[w72 & 0xFF] ^ FInv2[w32 >>> 16 & 0xFF] ^ FInv3[w92 >>> 24 & 0xFF] ^ exp[30];
		int w91 = FInv1[w72 >>> 8 & 0xFF] ^ FInv0[w92 & 0xFF] ^ FInv2[w52 >>> 16 & 0xFF] ^ FInv3[w32 >>> 24 & 0xFF] ^ exp[31];

		// 3
		int w30 = FInv1[w91 >>> 8 & 0xFF] ^ FInv0[w31 & 0xFF] ^ FInv2[w71 >>> 16 & 0xFF] ^ FInv3[w51 >>> 24 & 0xFF] ^ exp[24];
		int w50 = FInv1[w31 >>> 8 & 0xFF] ^ FInv0[w51 & 0xFF] ^ FInv2[w91 >>> 16 & 0xFF] ^ FInv3[w71 >>> 24 & 0xFF] ^ exp[25];
		int w70 = FInv1[w51 >>> 8 & 0xFF] ^ FInv0[w71 & 0xFF] ^ FInv2[w31 >>> 16 & 0xFF] ^ FInv3[w91 >>> 24 & 0xFF] ^ exp[26];
		int w90 = FInv1[w71 >>> 8 & 0xFF] ^ FInv0[w91 & 0xFF] ^ FInv2[w51 >>> 16 & 0xFF] ^ FInv3[w31 >>> 24 & 0xFF] ^ exp[27];

		// 4
		int w29 = FInv1[w90 >>> 8 & 0xFF] ^ FInv0[w30 & 0xFF] ^ FInv2[w70 >>> 16 & 0xFF] ^ FInv3[w50 >>> 24 & 0xFF] ^ exp[20];
		int w49 = FInv1[w30 >>> 8 & 0xFF] ^ FInv0[w50 & 0xFF] ^ FInv2[w90 >>> 16 & 0xFF] ^ FInv3[w70 >>> 24 & 0xFF] ^ exp[21];
		int w69 = FInv1[w50 >>> 8 & 0xFF] ^ FInv0[w70 & 0xFF] ^ FInv2[w30 >>> 16 & 0xFF] ^ FInv3[w90 >>> 24 & 0xFF] ^ exp[22];
		int w89 = FInv1[w70 >>> 8 & 0xFF] ^ FInv0[w90 & 0xFF] ^ FInv2[w50 >>> 16 & 0xFF] ^ FInv3[w30 >>> 24 & 0xFF] ^ exp[23];

		// 5
		int w28 = FInv1[w89 >>> 8 & 0xFF] ^ FInv0[w29 & 0xFF] ^ FInv2[w69 >>> 16 & 0xFF] ^ FInv3[w49 >>> 24 & 0xFF] ^ exp[16];
		int w48 = FInv1[w29 >>> 8 & 0xFF] ^ FInv0[w49 & 0xFF] ^ FInv2[w89 >>> 16 & 0xFF] ^ FInv3[w69 >>> 24 & 0xFF] ^ exp[17];
		int w68 = FInv1[w49 >>> 8 & 0xFF] ^ FInv0[w69 & 0xFF] ^ FInv2[w29 >>> 16 & 0xFF] ^ FInv3[w89 >>> 24 & 0xFF] ^ exp[18];
		int w88 = FInv1[w69 >>> 8 & 0xFF] ^ FInv0[w89 & 0xFF] ^ FInv2[w49 >>> 16 & 0xFF] ^ FInv3[w29 >>> 24 & 0xFF] ^ exp[19];

		// 6
		int w27 = FInv1[w88 >>> 8 & 0xFF] ^ FInv0[w28 & 0xFF] ^ FInv2[w68 >>> 16 & 0xFF] ^ FInv3[w48 >>> 24 & 0xFF] ^ exp[12];
		int w47 = FInv1[w28 >>> 8 & 0xFF] ^ FInv0[w48 & 0xFF] ^ FInv2[w88 >>> 16 & 0xFF] ^ FInv3[w68 >>> 24 & 0xFF] ^ exp[13];
		int w67 = FInv1[w48 >>> 8 & 0xFF] ^ FInv0[w68 & 0xFF] ^ FInv2[w28 >>> 16 & 0xFF] ^ FInv3[w88 >>> 24 & 0xFF] ^ exp[14];
		int w87 = FInv1[w68 >>> 8 & 0xFF] ^ FInv0[w88 & 0xFF] ^ FInv2[w48 >>> 16 & 0xFF] ^ FInv3[w28 >>> 24 & 0xFF] ^ exp[15];

		// 7
		int w26 = FInv1[w87 >>> 8 & 0xFF] ^ FInv0[w27 & 0xFF] ^ FInv2[w67 >>> 16 & 0xFF] ^ FInv3[w47 >>> 24 & 0xFF] ^ exp[8];
		int w46 = FInv1[w27 >>> 8 & 0xFF] ^ FInv0[w47 & 0xFF] ^ FInv2[w87 >>> 16 & 0xFF] ^ FInv3[w67 >>> 24 & 0xFF] ^ exp[9];
		int w66 = FInv1[w47 >>> 8 & 0xFF] ^ FInv0[w67 & 0xFF] ^ FInv2[w27 >>> 16 & 0xFF] ^ FInv3[w87 >>> 24 & 0xFF] ^ exp[10];
		int w86 = FInv1[w67 >>> 8 & 0xFF] ^ FInv0[w87 & 0xFF] ^ FInv2[w47 >>> 16 & 0xFF] ^ FInv3[w27 >>> 24 & 0xFF] ^ exp[11];

		// 8
		int w25 = FInv1[w86 >>> 8 & 0xFF] ^ FInv0[w26 & 0xFF] ^ FInv2[w66 >>> 16 & 0xFF] ^ FInv3[w46 >>> 24 & 0xFF] ^ exp[4];
		// After round 8 the nine full rounds are done; exp[4..7] is the second round key from the
		// start of the schedule.
		int w45 = FInv1[w26 >>> 8 & 0xFF] ^ FInv0[w46 & 0xFF] ^ FInv2[w86 >>> 16 & 0xFF] ^ FInv3[w66 >>> 24 & 0xFF] ^ exp[5];
		int w65 = FInv1[w46 >>> 8 & 0xFF] ^ FInv0[w66 & 0xFF] ^ FInv2[w26 >>> 16 & 0xFF] ^ FInv3[w86 >>> 24 & 0xFF] ^ exp[6];
		int w85 = FInv1[w66 >>> 8 & 0xFF] ^ FInv0[w86 & 0xFF] ^ FInv2[w46 >>> 16 & 0xFF] ^ FInv3[w26 >>> 24 & 0xFF] ^ exp[7];

		// last round
		w0[0] = (LFInv[w85 >>> 8 & 0xFF] << 8) ^ LFInv[w25 & 0xFF] ^ (LFInv[w65 >>> 16 & 0xFF] << 16) ^ (LFInv[w45 >>> 24 & 0xFF] << 24) ^ exp[0];
		w1[0] = (LFInv[w25 >>> 8 & 0xFF] << 8) ^ LFInv[w45 & 0xFF] ^ (LFInv[w85 >>> 16 & 0xFF] << 16) ^ (LFInv[w65 >>> 24 & 0xFF] << 24) ^ exp[1];
		w2[0] = (LFInv[w45 >>> 8 & 0xFF] << 8) ^ LFInv[w65 & 0xFF] ^ (LFInv[w25 >>> 16 & 0xFF] << 16) ^ (LFInv[w85 >>> 24 & 0xFF] << 24) ^ exp[2];
		w3[0] = (LFInv[w65 >>> 8 & 0xFF] << 8) ^ LFInv[w85 & 0xFF] ^ (LFInv[w45 >>> 16 & 0xFF] << 16) ^ (LFInv[w25 >>> 24 & 0xFF] << 24) ^ exp[3];
	}

	/**
	 * Same in-place layout as decrypt128, but with 11 full rounds and a 52-word schedule (13 round
	 * keys). exp[48..51] is applied first, and exp[0..3] last.
	 */
	public static final void decrypt192(int[] w0, int[] w1, int[] w2, int[] w3, int[] exp) {
		// primary variables
		int sw0 = w0[0];
		int sw1 = w1[0];
		int sw2 = w2[0];
		int sw3 = w3[0];

		// The start index is 48 and not 40, so this method cannot be swapped with decrypt128 for a
		// given exp array; the schedule length must match the method.
		int w34 = sw0 ^ exp[48];
		int w54 = sw1 ^ exp[49];
		int w74 = sw2 ^ exp[50];
		int w94 = sw3 ^ exp[51];

		// 0
		int w33 = FInv1[w94 >>> 8 & 0xFF] ^ FInv0[w34 & 0xFF] ^ FInv2[w74 >>> 16 & 0xFF] ^ FInv3[w54 >>> 24 & 0xFF] ^ exp[44];
		int w53 = FInv1[w34 >>> 8 & 0xFF] ^ FInv0[w54 & 0xFF] ^ FInv2[w94 >>> 16 & 0xFF] ^ FInv3[w74 >>> 24 & 0xFF] ^ exp[45];
		int w73 = FInv1[w54 >>> 8 & 0xFF] ^ FInv0[w74 & 0xFF] ^ FInv2[w34 >>> 16 & 0xFF] ^ FInv3[w94 >>> 24 & 0xFF] ^ exp[46];
		int w93 = FInv1[w74 >>> 8 & 0xFF] ^ FInv0[w94 & 0xFF] ^ FInv2[w54 >>> 16 & 0xFF] ^ FInv3[w34 >>> 24 & 0xFF] ^ exp[47];

		// 1
		int w32 = FInv1[w93 >>> 8 & 0xFF] ^ FInv0[w33 & 0xFF] ^ FInv2[w73 >>> 16 & 0xFF] ^ FInv3[w53 >>> 24 & 0xFF] ^ exp[40];
		int w52 = FInv1[w33 >>> 8 & 0xFF] ^ FInv0[w53 & 0xFF] ^ FInv2[w93 >>> 16 & 0xFF] ^ FInv3[w73 >>> 24 & 0xFF] ^ exp[41];
		int w72 = FInv1[w53 >>> 8 & 0xFF] ^ FInv0[w73 & 0xFF] ^ FInv2[w33 >>> 16 & 0xFF] ^ FInv3[w93 >>> 24 & 0xFF] ^ exp[42];
		int w92 = FInv1[w73 >>> 8 & 0xFF] ^ FInv0[w93 & 0xFF] ^ FInv2[w53 >>> 16 & 0xFF] ^ FInv3[w33 >>> 24 & 0xFF] ^ exp[43];

		// 2
		int w31 = FInv1[w92 >>> 8 & 0xFF] ^ FInv0[w32 & 0xFF] ^ FInv2[w72 >>> 16 & 0xFF] ^ FInv3[w52 >>> 24 & 0xFF] ^ exp[36];
		int w51 = FInv1[w32 >>> 8 & 0xFF] ^ FInv0[w52 & 0xFF] ^ FInv2[w92 >>> 16 & 0xFF] ^ FInv3[w72 >>> 24 & 0xFF] ^ exp[37];
		int w71 = FInv1[w52 >>> 8 & 0xFF] ^ FInv0[w72 & 0xFF] ^ FInv2[w32 >>> 16 & 0xFF] ^ FInv3[w92 >>> 24 & 0xFF] ^ exp[38];
		int w91 = FInv1[w72 >>> 8 & 0xFF] ^ FInv0[w92 & 0xFF] ^ FInv2[w52 >>> 16 & 0xFF] ^ FInv3[w32 >>> 24 & 0xFF] ^ exp[39];

		// 3
		int w30 = FInv1[w91 >>> 8 & 0xFF] ^ FInv0[w31 & 0xFF] ^ FInv2[w71 >>> 16 & 0xFF] ^ FInv3[w51 >>> 24 & 0xFF] ^ exp[32];
		int w50 = FInv1[w31 >>> 8 & 0xFF] ^ FInv0[w51 & 0xFF] ^ FInv2[w91 >>> 16 & 0xFF] ^ FInv3[w71 >>> 24 & 0xFF] ^ exp[33];
		int w70 = FInv1[w51 >>> 8 & 0xFF] ^ FInv0[w71 & 0xFF] ^ FInv2[w31 >>> 16 & 0xFF] ^ FInv3[w91 >>> 24 & 0xFF] ^ exp[34];
		int w90 = FInv1[w71 >>> 8 & 0xFF] ^ FInv0[w91 & 0xFF] ^ FInv2[w51 >>> 16 & 0xFF] ^ FInv3[w31 >>> 24 & 0xFF] ^ exp[35];

		// 4
		int w29 = FInv1[w90 >>> 8 & 0xFF] ^ FInv0[w30 & 0xFF] ^ FInv2[w70 >>> 16 & 0xFF] ^ FInv3[w50 >>> 24 & 0xFF] ^ exp[28];
		int w49 = FInv1[w30 >>> 8 & 0xFF] ^ FInv0[w50 & 0xFF] ^ FInv2[w90 >>> 16 & 0xFF] ^ FInv3[w70 >>> 24 & 0xFF] ^ exp[29];
		int w69 = FInv1[w50 >>> 8 & 0xFF] ^ FInv0[w70 & 0xFF] ^ FInv2[w30 >>> 16 & 0xFF] ^ FInv3[w90 >>> 24 & 0xFF] ^ exp[30];
		int w89 = FInv1[w70 >>> 8 & 0xFF] ^ FInv0[w90 & 0xFF] ^ FInv2[w50 >>> 16 & 0xFF] ^ FInv3[w30 >>> 24 & 0xFF] ^ exp[31];

		// 5
		int w28 = FInv1[w89 >>> 8 & 0xFF] ^ FInv0[w29 & 0xFF] ^ FInv2[w69 >>> 16 & 0xFF] ^ FInv3[w49 >>> 24 & 0xFF] ^ exp[24];
		int w48 = FInv1[w29 >>> 8 & 0xFF] ^ FInv0[w49 & 0xFF] ^ FInv2[w89 >>> 16 & 0xFF] ^ FInv3[w69 >>> 24 & 0xFF] ^ exp[25];
		int w68 = FInv1[w49 >>> 8 & 0xFF] ^ FInv0[w69 & 0xFF] ^ FInv2[w29 >>> 16 & 0xFF] ^ FInv3[w89 >>> 24 & 0xFF] ^ exp[26];
		int w88 = FInv1[w69 >>> 8 & 0xFF] ^ FInv0[w89 & 0xFF] ^ FInv2[w49 >>> 16 & 0xFF] ^ FInv3[w29 >>> 24 & 0xFF] ^ exp[27];

		// 6
		int w27 = FInv1[w88 >>> 8 & 0xFF] ^ FInv0[w28 & 0xFF] ^ FInv2[w68 >>> 16 & 0xFF] ^ FInv3[w48 >>> 24 & 0xFF] ^ exp[20];
		int w47 = FInv1[w28 >>> 8 & 0xFF] ^ FInv0[w48 & 0xFF] ^ FInv2[w88 >>> 16 & 0xFF] ^ FInv3[w68 >>> 24 & 0xFF] ^ exp[21];
		int w67 = FInv1[w48 >>> 8 & 0xFF] ^ FInv0[w68 & 0xFF] ^ FInv2[w28 >>> 16 & 0xFF] ^ FInv3[w88 >>> 24 & 0xFF] ^ exp[22];
		int w87 = FInv1[w68 >>> 8 & 0xFF] ^ FInv0[w88 & 0xFF] ^ FInv2[w48 >>> 16 & 0xFF] ^ FInv3[w28 >>> 24 & 0xFF] ^ exp[23];

		// 7
		int w26 = FInv1[w87 >>> 8 & 0xFF] ^ FInv0[w27 & 0xFF] ^ FInv2[w67 >>> 16 & 0xFF] ^ FInv3[w47 >>> 24 & 0xFF] ^ exp[16];
		int w46 = FInv1[w27 >>> 8 & 0xFF] ^ FInv0[w47 & 0xFF] ^ FInv2[w87 >>> 16 & 0xFF] ^ FInv3[w67 >>> 24 & 0xFF] ^ exp[17];
		int w66 = FInv1[w47 >>> 8 & 0xFF] ^ FInv0[w67 & 0xFF] ^ FInv2[w27 >>> 16 & 0xFF] ^ FInv3[w87 >>> 24 & 0xFF] ^ exp[18];
		int w86 = FInv1[w67 >>> 8 & 0xFF] ^ FInv0[w87 & 0xFF] ^ FInv2[w47 >>> 16 & 0xFF] ^ FInv3[w27 >>> 24 & 0xFF] ^ exp[19];

		// 8
		int w25 = FInv1[w86 >>> 8 & 0xFF] ^ FInv0[w26 & 0xFF] ^ FInv2[w66 >>> 16 & 0xFF] ^ FInv3[w46 >>> 24 & 0xFF] ^ exp[12];
		int w45 = FInv1[w26 >>> 8 & 0xFF] ^ FInv0[w46 & 0xFF] ^ FInv2[w86 >>> 16 & 0xFF] ^ FInv3[w66 >>> 24 & 0xFF] ^ exp[13];
		int w65 = FInv1[w46 >>> 8 & 0xFF] ^ FInv0[w66 & 0xFF] ^ FInv2[w26 >>> 16 & 0xFF] ^ FInv3[w86 >>> 24 & 0xFF] ^ exp[14];
		int w85 = FInv1[w66 >>> 8 & 0xFF] ^ FInv0[w86 & 0xFF] ^ FInv2[w46 >>> 16 & 0xFF] ^ FInv3[w26 >>> 24 & 0xFF] ^ exp[15];

		// 9
		int w24 = FInv1[w85 >>> 8 & 0xFF] ^ FInv0[w25 & 0xFF] ^ FInv2[w65 >>> 16 & 0xFF] ^ FInv3[w45 >>> 24 & 0xFF] ^ exp[8];
		// The rounds keep the same byte-selection pattern as in decrypt128. Only the round-key
		// offsets move down by 4 words per round, from 44 here down to 4.
		int w44 = FInv1[w25 >>> 8 & 0xFF] ^ FInv0[w45 & 0xFF] ^ FInv2[w85 >>> 16 & 0xFF] ^ FInv3[w65 >>> 24 & 0xFF] ^ exp[9];
		int w64 = FInv1[w45 >>> 8 & 0xFF] ^ FInv0[w65 & 0xFF] ^ FInv2[w25 >>> 16 & 0xFF] ^ FInv3[w85 >>> 24 & 0xFF] ^ exp[10];
		int w84 = FInv1[w65 >>> 8 & 0xFF] ^ FInv0[w85 & 0xFF] ^ FInv2[w45 >>> 16 & 0xFF] ^ FInv3[w25 >>> 24 & 0xFF] ^ exp[11];

		// 10
		int w23 = FInv1[w84 >>> 8 & 0xFF] ^ FInv0[w24 & 0xFF] ^ FInv2[w64 >>> 16 & 0xFF] ^ FInv3[w44 >>> 24 & 0xFF] ^ exp[4];
		int w43 = FInv1[w24 >>> 8 & 0xFF] ^ FInv0[w44 & 0xFF] ^ FInv2[w84 >>> 16 & 0xFF] ^ FInv3[w64 >>> 24 & 0xFF] ^ exp[5];
		int w63 = FInv1[w44 >>> 8 & 0xFF] ^ FInv0[w64 & 0xFF] ^ FInv2[w24 >>> 16 & 0xFF] ^ FInv3[w84 >>> 24 & 0xFF] ^ exp[6];
		int w83 = FInv1[w64 >>> 8 & 0xFF] ^ FInv0[w84 & 0xFF] ^ FInv2[w44 >>> 16 & 0xFF] ^ FInv3[w24 >>> 24 & 0xFF] ^ exp[7];

		// last round
		w0[0] = (LFInv[w83 >>> 8 & 0xFF] << 8) ^ LFInv[w23 & 0xFF] ^ (LFInv[w63 >>> 16 & 0xFF] << 16) ^ (LFInv[w43 >>> 24 & 0xFF] << 24) ^ exp[0];
		// These are the same last-round rules as decrypt128. Every mask of 0xFF limits the index
		// to 0..255, and the unsigned shift (>>>) keeps the top byte from sign-extending, so
		// indexes can never go negative.
		w1[0] = (LFInv[w23 >>> 8 & 0xFF] << 8) ^ LFInv[w43 & 0xFF] ^ (LFInv[w83 >>> 16 & 0xFF] << 16) ^ (LFInv[w63 >>> 24 & 0xFF] << 24) ^ exp[1];
		w2[0] = (LFInv[w43 >>> 8 & 0xFF] << 8) ^ LFInv[w63 & 0xFF] ^ (LFInv[w23 >>> 16 & 0xFF] << 16) ^ (LFInv[w83 >>> 24 & 0xFF] << 24) ^ exp[2];
		w3[0] = (LFInv[w63 >>> 8 & 0xFF] << 8) ^ LFInv[w83 & 0xFF] ^ (LFInv[w43 >>> 16 & 0xFF] << 16) ^ (LFInv[w23 >>> 24 & 0xFF] << 24) ^ exp[3];
	}
}
