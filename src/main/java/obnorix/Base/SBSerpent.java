/*
 * Implements a block cipher on 128-bit blocks, held as four 32-bit words, driven by a table of 33
 * round keys of four words each. expandKey turns a key of up to 32 bytes into that table.
 * encryptBlock and decryptBlock then only read the table, so a caller runs expandKey once and
 * reuses the table for any number of blocks. The sixteen bitsliced S-box routines each map four
 * input words to four output words, written into one-element int arrays; the block routines use
 * the same one-element-array pattern to hand the transformed block back in place. Encryption runs
 * 32 rounds of key mixing, S-box and linear mixing, and decryption walks the same rounds backwards
 * with the inverse S-boxes and the inverse mixing.
 */
package obnorix.Base;

/**
 * The {@code SBSerpent} class contains self-sufficient implementation of the Serpent cipher, and also stateless routines for block en/decryption and key expansion.
 */
public final class SBSerpent {

	/**
	 * Mixed, together with the word's own index, into every word that expandKey's recurrence
	 * derives. Its value is negative as an int literal, which makes no difference because it is
	 * only ever combined by XOR.
	 */
	static final int PHI = -1640531527;

	// Serpent S-Boxes for encryption and for decryption

	static final void sBox0(int w0, int w1, int w2, int w3, int[] x0, int[] x1, int[] x2, int[] x3) {
		// Computes S-box 0 bitwise in parallel: bit j of w0..w3 forms one 4-bit input and bit j of
		// the four outputs forms its result, so one call does 32 substitutions. The inputs arrive
		// as int values, so callers such as encryptBlock can pass the very cells they read the
		// inputs from.
		int t1, t2, t3, t4;

		// Clearing the output cells cannot disturb the inputs, because w0..w3 are copies taken at
		// the call; every output is assigned again below.
		x0[0] = 0; x1[0] = 0; x2[0] = 0; x3[0] = 0;

		t1 = (w0 | w3) ^ (w1 ^ w2)  ;
		x3[0] = t1  ;
		t2 = w0 ^ w3  ;
		t3 = w1 | w2  ;
		t4 = (w0 ^ w1) & t3  ;
		x2[0] = (t1 | w2) & w3 ^ t4  ;
		// Reads x2[0] written on the line above, so the output cells double as temporaries and the
		// order of these assignments must be kept. Worked example: all-zero inputs give t1 = t2 =
		// t3 = t4 = 0 and x2 = 0, so x0 = ~0 = -1, then x1 = -1, while x3 = 0.
		x0[0] = ~(t4 & x2[0] ^ (t2 ^ t3))  ;
		x1[0] = x0[0] ^ (w2 ^ w3) ^ w1 & t2  ;
	}

	/**
	 * Inverse of sBox0, called by decryptBlock wherever encryption used sBox0. Worked example:
	 * with w0 = w1 = -1 and w2 = w3 = 0, the output of sBox0 on zeros, the steps give t3 = -1, x2
	 * = 0, x1 = 0, t4 = t5 = -1, x3 = 0 and x0 = 0, which recovers the all-zero input.
	 */
	static final void sBox0Inv(int w0, int w1, int w2, int w3, int[] x0, int[] x1, int[] x2, int[] x3) {
		int t1, t2, t3, t4, t5;

		x0[0] = 0; x1[0] = 0; x2[0] = 0; x3[0] = 0;

		t1 = w2 ^ w3  ;
		t2 = w1 | w2  ;
		t3 = (w0 | w1) ^ t1  ;
		x2[0] = ~t3  ;
		x1[0] = (w1 ^ w3) & t2 ^ (t1 & w2 | w0)  ;
		// t4 reads x1[0] and t5 reads x2[0], so those two outputs must be assigned before these
		// temporaries and before x3 and x0, which depend on them.
		t4 = x1[0] ^ (w0 | t3)  ;
		t5 = (w3 | x2[0]) ^ t2  ;
		x3[0] = t5 ^ t4  ;
		x0[0] = w0 ^ w2 ^ (t4 & t3 | t5)  ;
	}

	/**
	 * S-box 1 in the same bitsliced form. Worked example: all-zero input gives t3 = ~0 | 0 = -1,
	 * so x2 = -1, t4 = 0, x3 = -1, x1 = -1 and x0 = -1; every output word is all ones.
	 */
	static final void sBox1(int w0, int w1, int w2, int w3, int[] x0, int[] x1, int[] x2, int[] x3) {
		int t1, t2, t3, t4;

		x0[0] = 0; x1[0] = 0; x2[0] = 0; x3[0] = 0;

		t1 = w0 | w3  ;
		t2 = w2 ^ w3  ;
		t3 = ~w1 | w0  ;
		x2[0] = t2 ^ t3  ;
		t4 = ((w0 ^ w2) & w3 | w1) ^ t2 & t1  ;
		x3[0] = ~t4  ;
		// x1 folds in x2[0] from above, and the next line builds x0 from x1[0], so these three
		// assignments must stay in this order.
		x1[0] = w1 & w3 ^ x2[0] ^ t1 ^ t4  ;
		x0[0] = (t4 | x1[0]) & t3 ^ w2  ;
	}

	/**
	 * Inverse of sBox1, used by decryptBlock. Worked example: with all four inputs -1, the output
	 * of sBox1 on zeros, t1 = 0, t2 = -1, t3 = 0 and t4 = 0, so x2 = 0, x1 = -1 ^ -1 = 0, x3 = 0
	 * and x0 = -1 ^ -1 = 0.
	 */
	static final void sBox1Inv(int w0, int w1, int w2, int w3, int[] x0, int[] x1, int[] x2, int[] x3) {
		int t1, t2, t3, t4;

		x0[0] = 0; x1[0] = 0; x2[0] = 0; x3[0] = 0;

		t1 = w0 ^ w1  ;
		t2 = w0 & w2  ;
		t3 = (w1 | w3) ^ w2  ;
		t4 = (w0 | t3) & t1  ;
		x2[0] = ~((w3 | t2) ^ t4)  ;
		x1[0] = (w1 ^ t4) & w3 ^ (t3 | t2)  ;
		x3[0] = t1 ^ t3  ;
		// x0 is assigned last because it combines both x2[0] and x1[0] from the lines above.
		x0[0] = (w0 | x2[0]) ^ w2 ^ t4 ^ x1[0]  ;
	}

	/**
	 * S-box 2 in the same bitsliced form. Worked example: all-zero input gives t1 = t2 = t3 = 0,
	 * so x0 = 0, t4 = t5 = 0, x1 = 0, x3 = ~0 = -1 and x2 = 0.
	 */
	static final void sBox2(int w0, int w1, int w2, int w3, int[] x0, int[] x1, int[] x2, int[] x3) {
		int t1, t2, t3, t4, t5;

		x0[0] = 0; x1[0] = 0; x2[0] = 0; x3[0] = 0;

		t1 = w0 | w2  ;
		t2 = w0 ^ w1  ;
		t3 = w3 ^ t1  ;
		x0[0] = t2 ^ t3  ;
		// t4 depends on x0[0], so x0 must be computed first; later steps build on t4 and t5.
		t4 = w2 ^ x0[0]  ;
		t5 = (w1 | t4) ^ t3  ;
		x1[0] = (t4 ^ w1) & t1 ^ (t2 | t5)  ;
		x3[0] = ~t5  ;
		// x2 is assigned last because it uses x1[0] computed two lines up.
		x2[0] = (w0 | w3) ^ w1 ^ t5 ^ x1[0]  ;
	}

	/**
	 * Inverse of sBox2, used by decryptBlock. Worked example: with w0 = w1 = w2 = 0 and w3 = -1,
	 * the output of sBox2 on zeros, t1 = -1, x0 = -1 ^ -1 = 0, t2 = 0, t3 = 0 | ~(-1) = 0, and x3,
	 * x1 and x2 all come out 0.
	 */
	static final void sBox2Inv(int w0, int w1, int w2, int w3, int[] x0, int[] x1, int[] x2, int[] x3) {
		int t1, t2, t3;

		x0[0] = 0; x1[0] = 0; x2[0] = 0; x3[0] = 0;

		t1 = w2 ^ w3  ;
		x0[0] = (w1 | t1) ^ (w0 ^ w3)  ;
		t2 = w0 | w2  ;
		t3 = w0 & w2 | ~w3  ;
		x3[0] = w1 & t2 ^ t3  ;
		// x1 reads x0[0], and the next line reads x1[0], x0[0] and x3[0], so the outputs are
		// assigned in dependency order x0, x3, x1, x2.
		x1[0] = w1 & (w3 | x0[0]) ^ t2 & t1  ;
		x2[0] = t3 ^ (x1[0] ^ x0[0]) ^ x3[0] & w2  ;
	}

	/**
	 * S-box 3 in the same bitsliced form. It maps the all-zero input to the all-zero output: every
	 * temporary t1..t5 is 0, and so is each output.
	 */
	static final void sBox3(int w0, int w1, int w2, int w3, int[] x0, int[] x1, int[] x2, int[] x3) {
		int t1, t2, t3, t4, t5;

		x0[0] = 0; x1[0] = 0; x2[0] = 0; x3[0] = 0;

		t1 = w0 | w3  ;
		t2 = (w0 ^ w2) & t1  ;
		t3 = w0 & w3 | w1  ;
		t4 = w3 ^ t2  ;
		t5 = w2 | w0 & w1  ;
		x3[0] = t5 ^ w1 ^ t4  ;
		x2[0] = t5 ^ t1 ^ w3 & t3  ;
		// x0 reads x3[0] assigned two lines up, so x3 must be computed before it; x1 needs only
		// temporaries.
		x0[0] = (w0 | t4) ^ w1 & (x3[0] | w3)  ;
		x1[0] = t3 ^ t2  ;
	}

	/**
	 * Inverse of sBox3, used by decryptBlock. Like sBox3, it maps all-zero inputs to all-zero
	 * outputs, since t1..t4 and each output are 0 in that case.
	 */
	static final void sBox3Inv(int w0, int w1, int w2, int w3, int[] x0, int[] x1, int[] x2, int[] x3) {
		int t1, t2, t3, t4;

		x0[0] = 0; x1[0] = 0; x2[0] = 0; x3[0] = 0;

		t1 = w2 | w3  ;
		t2 = w0 | w3  ;
		t3 = w2 ^ t2  ;
		t4 = w3 ^ w0  ;
		x2[0] = (t2 ^ w1) & t3 ^ t4  ;
		x0[0] = w1 & t1 ^ t3  ;
		// x1 uses x0[0] from the line above, and x3 next reads x2[0], so the order x2, x0, x1, x3
		// must be preserved.
		x1[0] = (t3 ^ w0) & (t4 | x0[0]) ^ w1  ;
		x3[0] = (w0 & x2[0] | w1) ^ (t1 ^ t4)  ;
	}

	/**
	 * S-box 4 in the same bitsliced form. Worked example: all-zero input leaves t1..t6 and x3, x2,
	 * x1 at 0, while x0 = ~(0 ^ 0) = -1.
	 */
	static final void sBox4(int w0, int w1, int w2, int w3, int[] x0, int[] x1, int[] x2, int[] x3) {
		int t1, t2, t3, t4, t5, t6;

		x0[0] = 0; x1[0] = 0; x2[0] = 0; x3[0] = 0;

		t1 = (w1 | w2) ^ w0  ;
		t2 = w1 ^ w3  ;
		t3 = w3 | t1  ;
		t4 = w3 & (w0 | w1)  ;
		x3[0] = t1 ^ t4  ;
		// t5 is derived from x3[0], so x3 must be in place before t5 and the outputs x2 and x1
		// that use it.
		t5 = t2 & x3[0]  ;
		t6 = w1 & w2  ;
		x2[0] = (t1 | t6) ^ t5  ;
		x1[0] = w0 & t3 ^ (t6 | t2 ^ t5)  ;
		x0[0] = ~(t2 & t3 ^ (w2 ^ t4))  ;
	}

	/**
	 * Inverse of sBox4, used by decryptBlock. Worked example: with w0 = -1 and the rest 0, the
	 * output of sBox4 on zeros, t1 = t2 = t3 = t4 = 0 and x1 = 0, t5 = ~0 = -1, x3 = 0, x2 = -1 ^
	 * -1 = 0 and x0 = -1 ^ 0 ^ -1 = 0.
	 */
	static final void sBox4Inv(int w0, int w1, int w2, int w3, int[] x0, int[] x1, int[] x2, int[] x3) {
		int t1, t2, t3, t4, t5;

		x0[0] = 0; x1[0] = 0; x2[0] = 0; x3[0] = 0;

		t1 = w1 | w3  ;
		t2 = w0 & t1  ;
		t3 = w1 ^ (w2 | w3)  ;
		t4 = w0 & t3  ;
		x1[0] = w2 ^ w3 ^ t4  ;
		// t5 reads x1[0] from the line above, and both x2 and x0 depend on t5, so x1 must come
		// first.
		t5 = ~t2 | x1[0]  ;
		x3[0] = w3 ^ t2 ^ t3  ;
		x2[0] = (w2 | w0 ^ t4) ^ (t1 ^ t5)  ;
		x0[0] = w0 ^ t3 ^ t5  ;
	}

	/**
	 * S-box 5 in the same bitsliced form. Worked example: all-zero input gives t3 = 0 and t4 = -1,
	 * so x0 = -1; then t6 = -1, x2 = -1, x1 = -1 and x3 = -1; every output word is all ones.
	 */
	static final void sBox5(int w0, int w1, int w2, int w3, int[] x0, int[] x1, int[] x2, int[] x3) {
		int t1, t2, t3, t4, t5, t6;

		x0[0] = 0; x1[0] = 0; x2[0] = 0; x3[0] = 0;

		t1 = w1 ^ w3  ;
		t2 = w0 & t1  ;
		t3 = w2 ^ t2 ^ (w1 | w3)  ;
		t4 = ~t3  ;
		x0[0] = t4  ;
		t5 = w0 ^ t1  ;
		t6 = t4 | w3  ;
		x2[0] = (t3 | w1) ^ (w3 ^ t6 | t5)  ;
		x1[0] = t5 ^ t6  ;
		// x3 reads x0[0], set from t4 earlier, so x0 must be assigned before this line.
		x3[0] = (t5 | w1) ^ ((x0[0] | t2) ^ t1)  ;
	}

	/**
	 * Inverse of sBox5, used by decryptBlock. Worked example: with all four inputs -1, t1 = -1 and
	 * t2 = 0, so x0 = 0, x1 = -1 ^ -1 = 0, x3 = 0 and x2 = 0.
	 */
	static final void sBox5Inv(int w0, int w1, int w2, int w3, int[] x0, int[] x1, int[] x2, int[] x3) {
		int t1, t2;

		x0[0] = 0; x1[0] = 0; x2[0] = 0; x3[0] = 0;

		t1 = w0 & w3  ;
		t2 = w2 ^ t1  ;
		x0[0] = w1 & t2 ^ (w0 ^ w3)  ;
		// x1 and the two lines after it read x0[0], and x2 also reads x1[0], so x0 and x1 must be
		// assigned first.
		x1[0] = (w2 & w0 | w1) ^ (t1 ^ x0[0])  ;
		x3[0] = (w0 & x0[0] | ~w1) ^ t2  ;
		x2[0] = (x1[0] | x0[0]) ^ (w1 ^ w3 ^ t2)  ;
	}

	/**
	 * S-box 6 in the same bitsliced form. Worked example: all-zero input gives t1 = 0, t2 = -1 so
	 * x1 = -1, t3 = 0, x2 = ~0 = -1, x3 = 0 and x0 = -1.
	 */
	static final void sBox6(int w0, int w1, int w2, int w3, int[] x0, int[] x1, int[] x2, int[] x3) {
		int t1, t2, t3;

		x0[0] = 0; x1[0] = 0; x2[0] = 0; x3[0] = 0;

		t1 = w0 ^ w3  ;
		t2 = ~(w0 & w3 ^ w1 ^ w2)  ;
		x1[0] = t2  ;
		t3 = (w1 | w2) & t1  ;
		x2[0] = ~(t2 & w1 ^ ((w0 | w2) ^ t3))  ;
		x3[0] = w2 ^ (w3 | w1) ^ t3  ;
		// x0 is assigned last because it combines x2[0] and x1[0] from the lines above.
		x0[0] = w0 ^ w1 ^ x2[0] ^ x1[0] & t1  ;
	}

	/**
	 * Inverse of sBox6, used by decryptBlock. Worked example: with w0 = w1 = w2 = -1 and w3 = 0,
	 * the output of sBox6 on zeros, t1 = 0, t2 = 0, t3 = 0, t4 = -1, and x1, x0, x3 and x2 all
	 * come out 0.
	 */
	static final void sBox6Inv(int w0, int w1, int w2, int w3, int[] x0, int[] x1, int[] x2, int[] x3) {
		int t1, t2, t3, t4;

		x0[0] = 0; x1[0] = 0; x2[0] = 0; x3[0] = 0;

		t1 = w0 ^ w2  ;
		t2 = ~w2  ;
		t3 = w1 & t1 | w3  ;
		t4 = (w1 | t2) & w0  ;
		x1[0] = (w0 | t2) ^ (w1 ^ w3)  ;
		x0[0] = ~(t4 ^ t3)  ;
		// x3 reads x1[0] and the next line reads x0[0], so x1 and x0 must be assigned before these
		// two.
		x3[0] = w0 ^ x1[0] ^ t4 ^ t1 & t3  ;
		x2[0] = (w3 | t2) ^ t1 ^ w1 & x0[0]  ;
	}

	/**
	 * S-box 7 in the same bitsliced form. Worked example: all-zero input gives t2 = ~0 = -1 and
	 * the other temporaries 0, so x3 = 0, x1 = 0, x0 = 0 ^ 0 ^ (0 | -1) = -1 and x2 = 0.
	 */
	static final void sBox7(int w0, int w1, int w2, int w3, int[] x0, int[] x1, int[] x2, int[] x3) {
		int t1, t2, t3, t4;

		x0[0] = 0; x1[0] = 0; x2[0] = 0; x3[0] = 0;

		t1 = w0 & w2  ;
		t2 = ~w3  ;
		t3 = w1 | t1  ;
		t4 = w0 & w1  ;
		x3[0] = w0 & t2 ^ w2 ^ t3  ;
		// Each output from here on reads outputs already assigned: x1 uses x3, x0 uses x1, and x2
		// uses x1 and x3. The order x3, x1, x0, x2 must therefore be kept.
		x1[0] = (w3 | t4) ^ w0 ^ (x3[0] | w2)  ;
		x0[0] = w2 ^ t4 ^ (x1[0] ^ t1 | t2)  ;
		x2[0] = w0 ^ (w1 ^ x1[0] | x3[0] & t3)  ;
	}

	/**
	 * Inverse of sBox7, used by decryptBlock. Worked example: with w0 = -1 and the rest 0, the
	 * output of sBox7 on zeros, t1 = t2 = t3 = 0, x3 = 0, t4 = 0, x1 = ~0 ^ -1 = 0, x0 = 0 and x2
	 * = 0.
	 */
	static final void sBox7Inv(int w0, int w1, int w2, int w3, int[] x0, int[] x1, int[] x2, int[] x3) {
		int t1, t2, t3, t4;

		x0[0] = 0; x1[0] = 0; x2[0] = 0; x3[0] = 0;

		t1 = w0 & w1  ;
		t2 = (w0 | w1) & w3  ;
		t3 = (w2 | t1) ^ t2  ;
		x3[0] = t3  ;
		t4 = w1 ^ t2  ;
		// x1 is derived from t3 (already stored in x3) and t4, and the next line reads x1[0], so
		// x1 must precede x0.
		x1[0] = (~(w3 ^ t3) | t4) ^ w0  ;
		x0[0] = (w3 | x1[0]) ^ (t4 ^ w2)  ;
		x2[0] = (w0 | w3) & w2 ^ (w1 ^ w3 | t1)  ;
	}

	/**
	 * Fills roundKeys[0..32][0..3]. It pads the key to 32 bytes, packs those bytes into eight
	 * little-endian words, and derives 132 further words by a recurrence. It then runs each group
	 * of four derived words through one S-box. roundKeys must already hold at least 33 rows of at
	 * least four ints each, otherwise an ArrayIndexOutOfBoundsException stops the method part-way
	 * with some rows filled. A null key is handled as an empty key.
	 */
	public static final void expandKey(byte[] key, int[][] roundKeys) {
		int i;
		// k holds the eight packed key words; w holds those same eight in slots 0..7 and the 132
		// derived words in slots 8..139.
		int[] k = new int[8];
		int[] w = new int[140];
		byte[] paddedKey = new byte[32];
		// One-element arrays act as out-parameters for the S-box calls below and are reused for
		// every group, so each result is copied out right after its call.
		int[] x0 = new int[1]; int[] x1 = new int[1]; int[] x2 = new int[1]; int[] x3 = new int[1];
		// A null key counts as length 0, so it is never dereferenced below: every use of key is
		// guarded by keySize > 0.
		int keySize =  (key != null ? key.length: 0);
		// XORing both sides with 0x80000000 turns Java's signed comparison into an unsigned one;
		// the same idiom appears in the comparisons below. Keys longer than 32 bytes are cut to
		// their first 32, so a 40-byte key uses only bytes 0..31.
		if ((keySize ^ 0x80000000) > (32 ^ 0x80000000)) keySize = 32;

		// Pad the incoming key to 256 bits
		if ((keySize ^ 0x80000000) > (0 ^ 0x80000000)) SBBufferUtils.sbMove(key, 0, paddedKey, 0, keySize);
		// The copy just above is skipped for an empty key. A shorter key gets a single 1 byte
		// right after its last byte: a 16-byte key puts it at index 16, and an empty or null key
		// at index 0. A full 32-byte key gets no marker.
		if ((keySize ^ 0x80000000) < (32 ^ 0x80000000)) paddedKey[keySize] = 1;
		// Called with a count of 32 - 1 - keySize, a zero byte and a start of keySize + 1,
		// covering the bytes after the marker. For a 16-byte key that is 15 bytes, indexes 17
		// through 31. A 31-byte key skips this step because its marker already occupies the last
		// slot.
		if ((keySize ^ 0x80000000) < (32 - 1 ^ 0x80000000)) SBBufferUtils.fillChar(paddedKey, 32 - 1 - keySize, (byte) 0, keySize + 1);
		// Packs four bytes per word, lowest index in the lowest bits. The & 0xFF keeps a negative
		// byte from sign-extending: byte 0x80 would otherwise become 0xFFFFFF80 and smear ones
		// over the higher bytes. Example: bytes 01 00 00 00 give k[0] = 1, and for a 16-byte key
		// the marker at index 16 makes k[4] = 1.
		k[0] = (paddedKey[0] & 0xFF) | ((paddedKey[1] & 0xFF) << 8) | ((paddedKey[2] & 0xFF) << 16) | ((paddedKey[3] & 0xFF) << 24);
		k[1] = (paddedKey[4] & 0xFF) | ((paddedKey[5] & 0xFF) << 8) | ((paddedKey[6] & 0xFF) << 16) | ((paddedKey[7] & 0xFF) << 24);
		k[2] = (paddedKey[8] & 0xFF) | ((paddedKey[9] & 0xFF) << 8) | ((paddedKey[10] & 0xFF) << 16) | ((paddedKey[11] & 0xFF) << 24);
		k[3] = (paddedKey[12] & 0xFF) | ((paddedKey[13] & 0xFF) << 8) | ((paddedKey[14] & 0xFF) << 16) | ((paddedKey[15] & 0xFF) << 24);
		k[4] = (paddedKey[16] & 0xFF) | ((paddedKey[17] & 0xFF) << 8) | ((paddedKey[18] & 0xFF) << 16) | ((paddedKey[19] & 0xFF) << 24);
		k[5] = (paddedKey[20] & 0xFF) | ((paddedKey[21] & 0xFF) << 8) | ((paddedKey[22] & 0xFF) << 16) | ((paddedKey[23] & 0xFF) << 24);
		k[6] = (paddedKey[24] & 0xFF) | ((paddedKey[25] & 0xFF) << 8) | ((paddedKey[26] & 0xFF) << 16) | ((paddedKey[27] & 0xFF) << 24);
		k[7] = (paddedKey[28] & 0xFF) | ((paddedKey[29] & 0xFF) << 8) | ((paddedKey[30] & 0xFF) << 16) | ((paddedKey[31] & 0xFF) << 24);

		// Expand the key into 132 subkey words (33 round keys of 4 words each)
		w[0] = k[0]; w[1] = k[1]; w[2] = k[2]; w[3] = k[3]; w[4] = k[4]; w[5] = k[5]; w[6] = k[6]; w[7] = k[7];
		// Runs i from 8 through 139 inclusive, 132 iterations. Each new word XORs the words 8, 5,
		// 3 and 1 places back with PHI and its own index i - 8 (0..131), then rotates left by 11
		// using the shift pair. Example: i = 8 mixes w[0], w[3], w[5], w[7] and index 0. w has
		// exactly 140 slots, so the bound must match its size.
		for (i = 7 + 1; (i ^ 0x80000000) <= ((131 + 8) ^ 0x80000000); i++) 
		  { int temp = w[i - 8] ^ w[i - 5] ^ w[i - 3] ^ w[i - 1] ^ PHI ^ (i - 8); w[i] = temp << 11 | temp >>> 21; }

		// Row r of roundKeys comes from w[4r + 8 .. 4r + 11] passed through S-box (3 - r) mod 8,
		// so the S-boxes run 3, 2, 1, 0, 7, 6, 5, 4 and repeat. For r = 4 that is sBox7 on
		// w[24..27]. Only w[8..139] is used; the raw key words in w[0..7] feed the recurrence
		// alone.
		sBox3(w[0 + 8], w[1 + 8], w[2 + 8], w[3 + 8], x0, x1, x2, x3); roundKeys[0][0] = x0[0]; roundKeys[0][1] = x1[0]; roundKeys[0][2] = x2[0]; roundKeys[0][3] = x3[0];
		sBox2(w[4 + 8], w[5 + 8], w[6 + 8], w[7 + 8], x0, x1, x2, x3); roundKeys[1][0] = x0[0]; roundKeys[1][1] = x1[0]; roundKeys[1][2] = x2[0]; roundKeys[1][3] = x3[0];
		sBox1(w[8 + 8], w[9 + 8], w[10 + 8], w[11 + 8], x0, x1, x2, x3); roundKeys[2][0] = x0[0]; roundKeys[2][1] = x1[0]; roundKeys[2][2] = x2[0]; roundKeys[2][3] = x3[0];
		sBox0(w[12 + 8], w[13 + 8], w[14 + 8], w[15 + 8], x0, x1, x2, x3); roundKeys[3][0] = x0[0]; roundKeys[3][1] = x1[0]; roundKeys[3][2] = x2[0]; roundKeys[3][3] = x3[0];
		sBox7(w[16 + 8], w[17 + 8], w[18 + 8], w[19 + 8], x0, x1, x2, x3); roundKeys[4][0] = x0[0]; roundKeys[4][1] = x1[0]; roundKeys[4][2] = x2[0]; roundKeys[4][3] = x3[0];
		sBox6(w[20 + 8], w[21 + 8], w[22 + 8], w[23 + 8], x0, x1, x2, x3); roundKeys[5][0] = x0[0]; roundKeys[5][1] = x1[0]; roundKeys[5][2] = x2[0]; roundKeys[5][3] = x3[0];
		sBox5(w[24 + 8], w[25 + 8], w[26 + 8], w[27 + 8], x0, x1, x2, x3); roundKeys[6][0] = x0[0]; roundKeys[6][1] = x1[0]; roundKeys[6][2] = x2[0]; roundKeys[6][3] = x3[0];
		sBox4(w[28 + 8], w[29 + 8], w[30 + 8], w[31 + 8], x0, x1, x2, x3); roundKeys[7][0] = x0[0]; roundKeys[7][1] = x1[0]; roundKeys[7][2] = x2[0]; roundKeys[7][3] = x3[0];
		// Row 8 starts the second cycle of the S-box order, using sBox3 again, now on w[40..43].
		sBox3(w[32 + 8], w[33 + 8], w[34 + 8], w[35 + 8], x0, x1, x2, x3); roundKeys[8][0] = x0[0]; roundKeys[8][1] = x1[0]; roundKeys[8][2] = x2[0]; roundKeys[8][3] = x3[0];
		sBox2(w[36 + 8], w[37 + 8], w[38 + 8], w[39 + 8], x0, x1, x2, x3); roundKeys[9][0] = x0[0]; roundKeys[9][1] = x1[0]; roundKeys[9][2] = x2[0]; roundKeys[9][3] = x3[0];
		sBox1(w[40 + 8], w[41 + 8], w[42 + 8], w[43 + 8], x0, x1, x2, x3); roundKeys[10][0] = x0[0]; roundKeys[10][1] = x1[0]; roundKeys[10][2] = x2[0]; roundKeys[10][3] = x3[0];
		sBox0(w[44 + 8], w[45 + 8], w[46 + 8], w[47 + 8], x0, x1, x2, x3); roundKeys[11][0] = x0[0]; roundKeys[11][1] = x1[0]; roundKeys[11][2] = x2[0]; roundKeys[11][3] = x3[0];
		sBox7(w[48 + 8], w[49 + 8], w[50 + 8], w[51 + 8], x0, x1, x2, x3); roundKeys[12][0] = x0[0]; roundKeys[12][1] = x1[0]; roundKeys[12][2] = x2[0]; roundKeys[12][3] = x3[0];
		sBox6(w[52 + 8], w[53 + 8], w[54 + 8], w[55 + 8], x0, x1, x2, x3); roundKeys[13][0] = x0[0]; roundKeys[13][1] = x1[0]; roundKeys[13][2] = x2[0]; roundKeys[13][3] = x3[0];
		sBox5(w[56 + 8], w[57 + 8], w[58 + 8], w[59 + 8], x0, x1, x2, x3); roundKeys[14][0] = x0[0]; roundKeys[14][1] = x1[0]; roundKeys[14][2] = x2[0]; roundKeys[14][3] = x3[0];
		sBox4(w[60 + 8], w[61 + 8], w[62 + 8], w[63 + 8], x0, x1, x2, x3); roundKeys[15][0] = x0[0]; roundKeys[15][1] = x1[0]; roundKeys[15][2] = x2[0]; roundKeys[15][3] = x3[0];
		sBox3(w[64 + 8], w[65 + 8], w[66 + 8], w[67 + 8], x0, x1, x2, x3); roundKeys[16][0] = x0[0]; roundKeys[16][1] = x1[0]; roundKeys[16][2] = x2[0]; roundKeys[16][3] = x3[0];
		sBox2(w[68 + 8], w[69 + 8], w[70 + 8], w[71 + 8], x0, x1, x2, x3); roundKeys[17][0] = x0[0]; roundKeys[17][1] = x1[0]; roundKeys[17][2] = x2[0]; roundKeys[17][3] = x3[0];
		sBox1(w[72 + 8], w[73 + 8], w[74 + 8], w[75 + 8], x0, x1, x2, x3); roundKeys[18][0] = x0[0]; roundKeys[18][1] = x1[0]; roundKeys[18][2] = x2[0]; roundKeys[18][3] = x3[0];
		sBox0(w[76 + 8], w[77 + 8], w[78 + 8], w[79 + 8], x0, x1, x2, x3); roundKeys[19][0] = x0[0]; roundKeys[19][1] = x1[0]; roundKeys[19][2] = x2[0]; roundKeys[19][3] = x3[0];
		sBox7(w[80 + 8], w[81 + 8], w[82 + 8], w[83 + 8], x0, x1, x2, x3); roundKeys[20][0] = x0[0]; roundKeys[20][1] = x1[0]; roundKeys[20][2] = x2[0]; roundKeys[20][3] = x3[0];
		sBox6(w[84 + 8], w[85 + 8], w[86 + 8], w[87 + 8], x0, x1, x2, x3); roundKeys[21][0] = x0[0]; roundKeys[21][1] = x1[0]; roundKeys[21][2] = x2[0]; roundKeys[21][3] = x3[0];
		sBox5(w[88 + 8], w[89 + 8], w[90 + 8], w[91 + 8], x0, x1, x2, x3); roundKeys[22][0] = x0[0]; roundKeys[22][1] = x1[0]; roundKeys[22][2] = x2[0]; roundKeys[22][3] = x3[0];
		sBox4(w[92 + 8], w[93 + 8], w[94 + 8], w[95 + 8], x0, x1, x2, x3); roundKeys[23][0] = x0[0]; roundKeys[23][1] = x1[0]; roundKeys[23][2] = x2[0]; roundKeys[23][3] = x3[0];
		sBox3(w[96 + 8], w[97 + 8], w[98 + 8], w[99 + 8], x0, x1, x2, x3); roundKeys[24][0] = x0[0]; roundKeys[24][1] = x1[0]; roundKeys[24][2] = x2[0]; roundKeys[24][3] = x3[0];
		sBox2(w[100 + 8], w[101 + 8], w[102 + 8], w[103 + 8], x0, x1, x2, x3); roundKeys[25][0] = x0[0]; roundKeys[25][1] = x1[0]; roundKeys[25][2] = x2[0]; roundKeys[25][3] = x3[0];
		sBox1(w[104 + 8], w[105 + 8], w[106 + 8], w[107 + 8], x0, x1, x2, x3); roundKeys[26][0] = x0[0]; roundKeys[26][1] = x1[0]; roundKeys[26][2] = x2[0]; roundKeys[26][3] = x3[0];
		sBox0(w[108 + 8], w[109 + 8], w[110 + 8], w[111 + 8], x0, x1, x2, x3); roundKeys[27][0] = x0[0]; roundKeys[27][1] = x1[0]; roundKeys[27][2] = x2[0]; roundKeys[27][3] = x3[0];
		sBox7(w[112 + 8], w[113 + 8], w[114 + 8], w[115 + 8], x0, x1, x2, x3); roundKeys[28][0] = x0[0]; roundKeys[28][1] = x1[0]; roundKeys[28][2] = x2[0]; roundKeys[28][3] = x3[0];
		sBox6(w[116 + 8], w[117 + 8], w[118 + 8], w[119 + 8], x0, x1, x2, x3); roundKeys[29][0] = x0[0]; roundKeys[29][1] = x1[0]; roundKeys[29][2] = x2[0]; roundKeys[29][3] = x3[0];
		sBox5(w[120 + 8], w[121 + 8], w[122 + 8], w[123 + 8], x0, x1, x2, x3); roundKeys[30][0] = x0[0]; roundKeys[30][1] = x1[0]; roundKeys[30][2] = x2[0]; roundKeys[30][3] = x3[0];
		sBox4(w[124 + 8], w[125 + 8], w[126 + 8], w[127 + 8], x0, x1, x2, x3); roundKeys[31][0] = x0[0]; roundKeys[31][1] = x1[0]; roundKeys[31][2] = x2[0]; roundKeys[31][3] = x3[0];
		// Row 32 takes w[136..139], the last words the loop produced. It uses sBox3 because (3 -
		// 32) mod 8 = 3, which also makes it the ninth group handled by sBox3.
		sBox3(w[128 + 8], w[129 + 8], w[130 + 8], w[131 + 8], x0, x1, x2, x3); roundKeys[32][0] = x0[0]; roundKeys[32][1] = x1[0]; roundKeys[32][2] = x2[0]; roundKeys[32][3] = x3[0];
	}

	/**
	 * Encrypts one block held in four one-element arrays, replacing w0[0]..w3[0] with the result.
	 * roundKeys is only read and must be a 33-row table such as expandKey fills. Round r (0..31)
	 * XORs row r, applies S-box r mod 8 and, except in round 31, the linear mixing; round 31 ends
	 * with row 32 XORed in instead.
	 */
	public static final void encryptBlock(int[] w0, int[] w1, int[] w2, int[] w3, int[][] roundKeys) {
		// The block is processed in private cells, and the caller's arrays are written only in the
		// last two statements.
		int[] x0 = new int[1]; int[] x1 = new int[1]; int[] x2 = new int[1]; int[] x3 = new int[1];
		x3[0] = w3[0];
		x2[0] = w2[0];
		x1[0] = w1[0];
		x0[0] = w0[0];
		// Initial key mixing with row 0, done before round 0's S-box.
		x0[0] = x0[0] ^ roundKeys[0][0]; x1[0] = x1[0] ^ roundKeys[0][1];
		x2[0] = x2[0] ^ roundKeys[0][2]; x3[0] = x3[0] ^ roundKeys[0][3];
	// Round r uses sBox(r mod 8). The same cells serve as inputs and outputs, which works because
	// the S-box receives the input values by copy.
	sBox0(x0[0], x1[0], x2[0], x3[0], x0 , x1 , x2 , x3);
	// Linear mixing, first step: rotate x0 left by 13 and x2 left by 3. The unsigned >>> is
	// required: with >> a negative word would fill the vacated high bits with ones and the
	// rotation would be corrupted.
	x0[0] = x0[0] << 13 | x0[0] >>> (32 - 13); x2[0] = x2[0] << 3 | x2[0] >>> (32 - 3);
	// x1 and x3 absorb the rotated x0 and x2. Note that x0 << 3 is a plain shift, not a rotation:
	// its top three bits are dropped and zeros enter at the bottom.
	x1[0] = x1[0] ^ x0[0] ^ x2[0]; x3[0] = x3[0] ^ x2[0] ^ (x0[0] << 3);
	// Rotate x1 left by 1 and x3 left by 7. Their updated values are what the next line feeds back
	// into x0 and x2.
	x1[0] = x1[0] << 1 | x1[0] >>> (32 - 1); x3[0] = (x3[0] << 7) | (x3[0] >>> (32 - 7));
	// x0 and x2 absorb the new x1 and x3; x1 << 7 is again a plain shift with its top seven bits
	// lost.
	x0[0] = x0[0] ^ x1[0] ^ x3[0]; x2[0] = x2[0] ^ x3[0] ^ (x1[0] << 7);
	// Rotate x0 left by 5 and x2 left by 22, which completes the mixing before the next round's
	// key is added.
	x0[0] = x0[0] << 5 | x0[0] >>> (32 - 5); x2[0] = x2[0] << 22 | x2[0] >>> (32 - 22);
	// Row 1 is XORed in ahead of round 1's sBox1. The rounds that follow repeat this pattern with
	// row r before S-box r mod 8.
	x0[0] = x0[0] ^ roundKeys[1][0]; x1[0] = x1[0] ^ roundKeys[1][1];
	x2[0] = x2[0] ^ roundKeys[1][2]; x3[0] = x3[0] ^ roundKeys[1][3];
	sBox1(x0[0], x1[0], x2[0], x3[0], x0 , x1 , x2 , x3);
	x0[0] = x0[0] << 13 | x0[0] >>> (32 - 13); x2[0] = x2[0] << 3 | x2[0] >>> (32 - 3);
	x1[0] = x1[0] ^ x0[0] ^ x2[0]; x3[0] = x3[0] ^ x2[0] ^ (x0[0] << 3);
	x1[0] = x1[0] << 1 | x1[0] >>> (32 - 1); x3[0] = (x3[0] << 7) | (x3[0] >>> (32 - 7));
	x0[0] = x0[0] ^ x1[0] ^ x3[0]; x2[0] = x2[0] ^ x3[0] ^ (x1[0] << 7);
	x0[0] = x0[0] << 5 | x0[0] >>> (32 - 5); x2[0] = x2[0] << 22 | x2[0] >>> (32 - 22);
	x0[0] = x0[0] ^ roundKeys[2][0]; x1[0] = x1[0] ^ roundKeys[2][1];
	x2[0] = x2[0] ^ roundKeys[2][2]; x3[0] = x3[0] ^ roundKeys[2][3];
	sBox2(x0[0], x1[0], x2[0], x3[0], x0 , x1 , x2 , x3);
	x0[0] = x0[0] << 13 | x0[0] >>> (32 - 13); x2[0] = x2[0] << 3 | x2[0] >>> (32 - 3);
	x1[0] = x1[0] ^ x0[0] ^ x2[0]; x3[0] = x3[0] ^ x2[0] ^ (x0[0] << 3);
	x1[0] = x1[0] << 1 | x1[0] >>> (32 - 1); x3[0] = (x3[0] << 7) | (x3[0] >>> (32 - 7));
	x0[0] = x0[0] ^ x1[0] ^ x3[0]; x2[0] = x2[0] ^ x3[0] ^ (x1[0] << 7);
	x0[0] = x0[0] << 5 | x0[0] >>> (32 - 5); x2[0] = x2[0] << 22 | x2[0] >>> (32 - 22);
	x0[0] = x0[0] ^ roundKeys[3][0]; x1[0] = x1[0] ^ roundKeys[3][1];
	x2[0] = x2[0] ^ roundKeys[3][2]; x3[0] = x3[0] ^ roundKeys[3][3];
	sBox3(x0[0], x1[0], x2[0], x3[0], x0 , x1 , x2 , x3);
	x0[0] = x0[0] << 13 | x0[0] >>> (32 - 13); x2[0] = x2[0] << 3 | x2[0] >>> (32 - 3);
	x1[0] = x1[0] ^ x0[0] ^ x2[0]; x3[0] = x3[0] ^ x2[0] ^ (x0[0] << 3);
	x1[0] = x1[0] << 1 | x1[0] >>> (32 - 1); x3[0] = (x3[0] << 7) | (x3[0] >>> (32 - 7));
	x0[0] = x0[0] ^ x1[0] ^ x3[0]; x2[0] = x2[0] ^ x3[0] ^ (x1[0] << 7);
	x0[0] = x0[0] << 5 | x0[0] >>> (32 - 5); x2[0] = x2[0] << 22 | x2[0] >>> (32 - 22);
	x0[0] = x0[0] ^ roundKeys[4][0]; x1[0] = x1[0] ^ roundKeys[4][1];
	x2[0] = x2[0] ^ roundKeys[4][2]; x3[0] = x3[0] ^ roundKeys[4][3];
	sBox4(x0[0], x1[0], x2[0], x3[0], x0 , x1 , x2 , x3);
	x0[0] = x0[0] << 13 | x0[0] >>> (32 - 13); x2[0] = x2[0] << 3 | x2[0] >>> (32 - 3);
	x1[0] = x1[0] ^ x0[0] ^ x2[0]; x3[0] = x3[0] ^ x2[0] ^ (x0[0] << 3);
	x1[0] = x1[0] << 1 | x1[0] >>> (32 - 1); x3[0] = (x3[0] << 7) | (x3[0] >>> (32 - 7));
	x0[0] = x0[0] ^ x1[0] ^ x3[0]; x2[0] = x2[0] ^ x3[0] ^ (x1[0] << 7);
	x0[0] = x0[0] << 5 | x0[0] >>> (32 - 5); x2[0] = x2[0] << 22 | x2[0] >>> (32 - 22);
	x0[0] = x0[0] ^ roundKeys[5][0]; x1[0] = x1[0] ^ roundKeys[5][1];
	x2[0] = x2[0] ^ roundKeys[5][2]; x3[0] = x3[0] ^ roundKeys[5][3];
	sBox5(x0[0], x1[0], x2[0], x3[0], x0 , x1 , x2 , x3);
	x0[0] = x0[0] << 13 | x0[0] >>> (32 - 13); x2[0] = x2[0] << 3 | x2[0] >>> (32 - 3);
	x1[0] = x1[0] ^ x0[0] ^ x2[0]; x3[0] = x3[0] ^ x2[0] ^ (x0[0] << 3);
	x1[0] = x1[0] << 1 | x1[0] >>> (32 - 1); x3[0] = (x3[0] << 7) | (x3[0] >>> (32 - 7));
	x0[0] = x0[0] ^ x1[0] ^ x3[0]; x2[0] = x2[0] ^ x3[0] ^ (x1[0] << 7);
	x0[0] = x0[0] << 5 | x0[0] >>> (32 - 5); x2[0] = x2[0] << 22 | x2[0] >>> (32 - 22);
	x0[0] = x0[0] ^ roundKeys[6][0]; x1[0] = x1[0] ^ roundKeys[6][1];
	x2[0] = x2[0] ^ roundKeys[6][2]; x3[0] = x3[0] ^ roundKeys[6][3];
	sBox6(x0[0], x1[0], x2[0], x3[0], x0 , x1 , x2 , x3);
	x0[0] = x0[0] << 13 | x0[0] >>> (32 - 13); x2[0] = x2[0] << 3 | x2[0] >>> (32 - 3);
	x1[0] = x1[0] ^ x0[0] ^ x2[0]; x3[0] = x3[0] ^ x2[0] ^ (x0[0] << 3);
	x1[0] = x1[0] << 1 | x1[0] >>> (32 - 1); x3[0] = (x3[0] << 7) | (x3[0] >>> (32 - 7));
	x0[0] = x0[0] ^ x1[0] ^ x3[0]; x2[0] = x2[0] ^ x3[0] ^ (x1[0] << 7);
	x0[0] = x0[0] << 5 | x0[0] >>> (32 - 5); x2[0] = x2[0] << 22 | x2[0] >>> (32 - 22);
	x0[0] = x0[0] ^ roundKeys[7][0]; x1[0] = x1[0] ^ roundKeys[7][1];
	x2[0] = x2[0] ^ roundKeys[7][2]; x3[0] = x3[0] ^ roundKeys[7][3];
	sBox7(x0[0], x1[0], x2[0], x3[0], x0 , x1 , x2 , x3);
	x0[0] = x0[0] << 13 | x0[0] >>> (32 - 13); x2[0] = x2[0] << 3 | x2[0] >>> (32 - 3);
	x1[0] = x1[0] ^ x0[0] ^ x2[0]; x3[0] = x3[0] ^ x2[0] ^ (x0[0] << 3);
	x1[0] = x1[0] << 1 | x1[0] >>> (32 - 1); x3[0] = (x3[0] << 7) | (x3[0] >>> (32 - 7));
	x0[0] = x0[0] ^ x1[0] ^ x3[0]; x2[0] = x2[0] ^ x3[0] ^ (x1[0] << 7);
	x0[0] = x0[0] << 5 | x0[0] >>> (32 - 5); x2[0] = x2[0] << 22 | x2[0] >>> (32 - 22);
	x0[0] = x0[0] ^ roundKeys[8][0]; x1[0] = x1[0] ^ roundKeys[8][1];
	x2[0] = x2[0] ^ roundKeys[8][2]; x3[0] = x3[0] ^ roundKeys[8][3];
	// Round 8 goes back to sBox0; the eight S-boxes cycle four times over rounds 0 to 31.
	sBox0(x0[0], x1[0], x2[0], x3[0], x0 , x1 , x2 , x3);
	x0[0] = x0[0] << 13 | x0[0] >>> (32 - 13); x2[0] = x2[0] << 3 | x2[0] >>> (32 - 3);
	x1[0] = x1[0] ^ x0[0] ^ x2[0]; x3[0] = x3[0] ^ x2[0] ^ (x0[0] << 3);
	x1[0] = x1[0] << 1 | x1[0] >>> (32 - 1); x3[0] = (x3[0] << 7) | (x3[0] >>> (32 - 7));
	x0[0] = x0[0] ^ x1[0] ^ x3[0]; x2[0] = x2[0] ^ x3[0] ^ (x1[0] << 7);
	x0[0] = x0[0] << 5 | x0[0] >>> (32 - 5); x2[0] = x2[0] << 22 | x2[0] >>> (32 - 22);
	x0[0] = x0[0] ^ roundKeys[9][0]; x1[0] = x1[0] ^ roundKeys[9][1];
	x2[0] = x2[0] ^ roundKeys[9][2]; x3[0] = x3[0] ^ roundKeys[9][3];
	sBox1(x0[0], x1[0], x2[0], x3[0], x0 , x1 , x2 , x3);
	x0[0] = x0[0] << 13 | x0[0] >>> (32 - 13); x2[0] = x2[0] << 3 | x2[0] >>> (32 - 3);
	x1[0] = x1[0] ^ x0[0] ^ x2[0]; x3[0] = x3[0] ^ x2[0] ^ (x0[0] << 3);
	x1[0] = x1[0] << 1 | x1[0] >>> (32 - 1); x3[0] = (x3[0] << 7) | (x3[0] >>> (32 - 7));
	x0[0] = x0[0] ^ x1[0] ^ x3[0]; x2[0] = x2[0] ^ x3[0] ^ (x1[0] << 7);
	x0[0] = x0[0] << 5 | x0[0] >>> (32 - 5); x2[0] = x2[0] << 22 | x2[0] >>> (32 - 22);
	x0[0] = x0[0] ^ roundKeys[10][0]; x1[0] = x1[0] ^ roundKeys[10][1];
	x2[0] = x2[0] ^ roundKeys[10][2]; x3[0] = x3[0] ^ roundKeys[10][3];
	sBox2(x0[0], x1[0], x2[0], x3[0], x0 , x1 , x2 , x3);
	x0[0] = x0[0] << 13 | x0[0] >>> (32 - 13); x2[0] = x2[0] << 3 | x2[0] >>> (32 - 3);
	x1[0] = x1[0] ^ x0[0] ^ x2[0]; x3[0] = x3[0] ^ x2[0] ^ (x0[0] << 3);
	x1[0] = x1[0] << 1 | x1[0] >>> (32 - 1); x3[0] = (x3[0] << 7) | (x3[0] >>> (32 - 7));
	x0[0] = x0[0] ^ x1[0] ^ x3[0]; x2[0] = x2[0] ^ x3[0] ^ (x1[0] << 7);
	x0[0] = x0[0] << 5 | x0[0] >>> (32 - 5); x2[0] = x2[0] << 22 | x2[0] >>> (32 - 22);
	x0[0] = x0[0] ^ roundKeys[11][0]; x1[0] = x1[0] ^ roundKeys[11][1];
	x2[0] = x2[0] ^ roundKeys[11][2]; x3[0] = x3[0] ^ roundKeys[11][3];
	sBox3(x0[0], x1[0], x2[0], x3[0], x0 , x1 , x2 , x3);
	x0[0] = x0[0] << 13 | x0[0] >>> (32 - 13); x2[0] = x2[0] << 3 | x2[0] >>> (32 - 3);
	x1[0] = x1[0] ^ x0[0] ^ x2[0]; x3[0] = x3[0] ^ x2[0] ^ (x0[0] << 3);
	x1[0] = x1[0] << 1 | x1[0] >>> (32 - 1); x3[0] = (x3[0] << 7) | (x3[0] >>> (32 - 7));
	x0[0] = x0[0] ^ x1[0] ^ x3[0]; x2[0] = x2[0] ^ x3[0] ^ (x1[0] << 7);
	x0[0] = x0[0] << 5 | x0[0] >>> (32 - 5); x2[0] = x2[0] << 22 | x2[0] >>> (32 - 22);
	x0[0] = x0[0] ^ roundKeys[12][0]; x1[0] = x1[0] ^ roundKeys[12][1];
	x2[0] = x2[0] ^ roundKeys[12][2]; x3[0] = x3[0] ^ roundKeys[12][3];
	sBox4(x0[0], x1[0], x2[0], x3[0], x0 , x1 , x2 , x3);
	x0[0] = x0[0] << 13 | x0[0] >>> (32 - 13); x2[0] = x2[0] << 3 | x2[0] >>> (32 - 3);
	x1[0] = x1[0] ^ x0[0] ^ x2[0]; x3[0] = x3[0] ^ x2[0] ^ (x0[0] << 3);
	x1[0] = x1[0] << 1 | x1[0] >>> (32 - 1); x3[0] = (x3[0] << 7) | (x3[0] >>> (32 - 7));
	x0[0] = x0[0] ^ x1[0] ^ x3[0]; x2[0] = x2[0] ^ x3[0] ^ (x1[0] << 7);
	x0[0] = x0[0] << 5 | x0[0] >>> (32 - 5); x2[0] = x2[0] << 22 | x2[0] >>> (32 - 22);
	x0[0] = x0[0] ^ roundKeys[13][0]; x1[0] = x1[0] ^ roundKeys[13][1];
	x2[0] = x2[0] ^ roundKeys[13][2]; x3[0] = x3[0] ^ roundKeys[13][3];
	sBox5(x0[0], x1[0], x2[0], x3[0], x0 , x1 , x2 , x3);
	x0[0] = x0[0] << 13 | x0[0] >>> (32 - 13); x2[0] = x2[0] << 3 | x2[0] >>> (32 - 3);
	x1[0] = x1[0] ^ x0[0] ^ x2[0]; x3[0] = x3[0] ^ x2[0] ^ (x0[0] << 3);
	x1[0] = x1[0] << 1 | x1[0] >>> (32 - 1); x3[0] = (x3[0] << 7) | (x3[0] >>> (32 - 7));
	x0[0] = x0[0] ^ x1[0] ^ x3[0]; x2[0] = x2[0] ^ x3[0] ^ (x1[0] << 7);
	x0[0] = x0[0] << 5 | x0[0] >>> (32 - 5); x2[0] = x2[0] << 22 | x2[0] >>> (32 - 22);
	x0[0] = x0[0] ^ roundKeys[14][0]; x1[0] = x1[0] ^ roundKeys[14][1];
	x2[0] = x2[0] ^ roundKeys[14][2]; x3[0] = x3[0] ^ roundKeys[14][3];
	sBox6(x0[0], x1[0], x2[0], x3[0], x0 , x1 , x2 , x3);
	x0[0] = x0[0] << 13 | x0[0] >>> (32 - 13); x2[0] = x2[0] << 3 | x2[0] >>> (32 - 3);
	x1[0] = x1[0] ^ x0[0] ^ x2[0]; x3[0] = x3[0] ^ x2[0] ^ (x0[0] << 3);
	x1[0] = x1[0] << 1 | x1[0] >>> (32 - 1); x3[0] = (x3[0] << 7) | (x3[0] >>> (32 - 7));
	x0[0] = x0[0] ^ x1[0] ^ x3[0]; x2[0] = x2[0] ^ x3[0] ^ (x1[0] << 7);
	x0[0] = x0[0] << 5 | x0[0] >>> (32 - 5); x2[0] = x2[0] << 22 | x2[0] >>> (32 - 22);
	x0[0] = x0[0] ^ roundKeys[15][0]; x1[0] = x1[0] ^ roundKeys[15][1];
	x2[0] = x2[0] ^ roundKeys[15][2]; x3[0] = x3[0] ^ roundKeys[15][3];
	sBox7(x0[0], x1[0], x2[0], x3[0], x0 , x1 , x2 , x3);
	x0[0] = x0[0] << 13 | x0[0] >>> (32 - 13); x2[0] = x2[0] << 3 | x2[0] >>> (32 - 3);
	x1[0] = x1[0] ^ x0[0] ^ x2[0]; x3[0] = x3[0] ^ x2[0] ^ (x0[0] << 3);
	x1[0] = x1[0] << 1 | x1[0] >>> (32 - 1); x3[0] = (x3[0] << 7) | (x3[0] >>> (32 - 7));
	x0[0] = x0[0] ^ x1[0] ^ x3[0]; x2[0] = x2[0] ^ x3[0] ^ (x1[0] << 7);
	x0[0] = x0[0] << 5 | x0[0] >>> (32 - 5); x2[0] = x2[0] << 22 | x2[0] >>> (32 - 22);
	x0[0] = x0[0] ^ roundKeys[16][0]; x1[0] = x1[0] ^ roundKeys[16][1];
	x2[0] = x2[0] ^ roundKeys[16][2]; x3[0] = x3[0] ^ roundKeys[16][3];
	sBox0(x0[0], x1[0], x2[0], x3[0], x0 , x1 , x2 , x3);
	x0[0] = x0[0] << 13 | x0[0] >>> (32 - 13); x2[0] = x2[0] << 3 | x2[0] >>> (32 - 3);
	x1[0] = x1[0] ^ x0[0] ^ x2[0]; x3[0] = x3[0] ^ x2[0] ^ (x0[0] << 3);
	x1[0] = x1[0] << 1 | x1[0] >>> (32 - 1); x3[0] = (x3[0] << 7) | (x3[0] >>> (32 - 7));
	x0[0] = x0[0] ^ x1[0] ^ x3[0]; x2[0] = x2[0] ^ x3[0] ^ (x1[0] << 7);
	x0[0] = x0[0] << 5 | x0[0] >>> (32 - 5); x2[0] = x2[0] << 22 | x2[0] >>> (32 - 22);
	x0[0] = x0[0] ^ roundKeys[17][0]; x1[0] = x1[0] ^ roundKeys[17][1];
	x2[0] = x2[0] ^ roundKeys[17][2]; x3[0] = x3[0] ^ roundKeys[17][3];
	sBox1(x0[0], x1[0], x2[0], x3[0], x0 , x1 , x2 , x3);
	x0[0] = x0[0] << 13 | x0[0] >>> (32 - 13); x2[0] = x2[0] << 3 | x2[0] >>> (32 - 3);
	x1[0] = x1[0] ^ x0[0] ^ x2[0]; x3[0] = x3[0] ^ x2[0] ^ (x0[0] << 3);
	x1[0] = x1[0] << 1 | x1[0] >>> (32 - 1); x3[0] = (x3[0] << 7) | (x3[0] >>> (32 - 7));
	x0[0] = x0[0] ^ x1[0] ^ x3[0]; x2[0] = x2[0] ^ x3[0] ^ (x1[0] << 7);
	x0[0] = x0[0] << 5 | x0[0] >>> (32 - 5); x2[0] = x2[0] << 22 | x2[0] >>> (32 - 22);
	x0[0] = x0[0] ^ roundKeys[18][0]; x1[0] = x1[0] ^ roundKeys[18][1];
	x2[0] = x2[0] ^ roundKeys[18][2]; x3[0] = x3[0] ^ roundKeys[18][3];
	sBox2(x0[0], x1[0], x2[0], x3[0], x0 , x1 , x2 , x3);
	x0[0] = x0[0] << 13 | x0[0] >>> (32 - 13); x2[0] = x2[0] << 3 | x2[0] >>> (32 - 3);
	x1[0] = x1[0] ^ x0[0] ^ x2[0]; x3[0] = x3[0] ^ x2[0] ^ (x0[0] << 3);
	x1[0] = x1[0] << 1 | x1[0] >>> (32 - 1); x3[0] = (x3[0] << 7) | (x3[0] >>> (32 - 7));
	x0[0] = x0[0] ^ x1[0] ^ x3[0]; x2[0] = x2[0] ^ x3[0] ^ (x1[0] << 7);
	x0[0] = x0[0] << 5 | x0[0] >>> (32 - 5); x2[0] = x2[0] << 22 | x2[0] >>> (32 - 22);
	x0[0] = x0[0] ^ roundKeys[19][0]; x1[0] = x1[0] ^ roundKeys[19][1];
	x2[0] = x2[0] ^ roundKeys[19][2]; x3[0] = x3[0] ^ roundKeys[19][3];
	sBox3(x0[0], x1[0], x2[0], x3[0], x0 , x1 , x2 , x3);
	x0[0] = x0[0] << 13 | x0[0] >>> (32 - 13); x2[0] = x2[0] << 3 | x2[0] >>> (32 - 3);
	x1[0] = x1[0] ^ x0[0] ^ x2[0]; x3[0] = x3[0] ^ x2[0] ^ (x0[0] << 3);
	x1[0] = x1[0] << 1 | x1[0] >>> (32 - 1); x3[0] = (x3[0] << 7) | (x3[0] >>> (32 - 7));
	x0[0] = x0[0] ^ x1[0] ^ x3[0]; x2[0] = x2[0] ^ x3[0] ^ (x1[0] << 7);
	x0[0] = x0[0] << 5 | x0[0] >>> (32 - 5); x2[0] = x2[0] << 22 | x2[0] >>> (32 - 22);
	x0[0] = x0[0] ^ roundKeys[20][0]; x1[0] = x1[0] ^ roundKeys[20][1];
	x2[0] = x2[0] ^ roundKeys[20][2]; x3[0] = x3[0] ^ roundKeys[20][3];
	sBox4(x0[0], x1[0], x2[0], x3[0], x0 , x1 , x2 , x3);
	x0[0] = x0[0] << 13 | x0[0] >>> (32 - 13); x2[0] = x2[0] << 3 | x2[0] >>> (32 - 3);
	x1[0] = x1[0] ^ x0[0] ^ x2[0]; x3[0] = x3[0] ^ x2[0] ^ (x0[0] << 3);
	x1[0] = x1[0] << 1 | x1[0] >>> (32 - 1); x3[0] = (x3[0] << 7) | (x3[0] >>> (32 - 7));
	x0[0] = x0[0] ^ x1[0] ^ x3[0]; x2[0] = x2[0] ^ x3[0] ^ (x1[0] << 7);
	x0[0] = x0[0] << 5 | x0[0] >>> (32 - 5); x2[0] = x2[0] << 22 | x2[0] >>> (32 - 22);
	x0[0] = x0[0] ^ roundKeys[21][0]; x1[0] = x1[0] ^ roundKeys[21][1];
	x2[0] = x2[0] ^ roundKeys[21][2]; x3[0] = x3[0] ^ roundKeys[21][3];
	sBox5(x0[0], x1[0], x2[0], x3[0], x0 , x1 , x2 , x3);
	x0[0] = x0[0] << 13 | x0[0] >>> (32 - 13); x2[0] = x2[0] << 3 | x2[0] >>> (32 - 3);
	x1[0] = x1[0] ^ x0[0] ^ x2[0]; x3[0] = x3[0] ^ x2[0] ^ (x0[0] << 3);
	x1[0] = x1[0] << 1 | x1[0] >>> (32 - 1); x3[0] = (x3[0] << 7) | (x3[0] >>> (32 - 7));
	x0[0] = x0[0] ^ x1[0] ^ x3[0]; x2[0] = x2[0] ^ x3[0] ^ (x1[0] << 7);
	x0[0] = x0[0] << 5 | x0[0] >>> (32 - 5); x2[0] = x2[0] << 22 | x2[0] >>> (32 - 22);
	x0[0] = x0[0] ^ roundKeys[22][0]; x1[0] = x1[0] ^ roundKeys[22][1];
	x2[0] = x2[0] ^ roundKeys[22][2]; x3[0] = x3[0] ^ roundKeys[22][3];
	sBox6(x0[0], x1[0], x2[0], x3[0], x0 , x1 , x2 , x3);
	x0[0] = x0[0] << 13 | x0[0] >>> (32 - 13); x2[0] = x2[0] << 3 | x2[0] >>> (32 - 3);
	x1[0] = x1[0] ^ x0[0] ^ x2[0]; x3[0] = x3[0] ^ x2[0] ^ (x0[0] << 3);
	x1[0] = x1[0] << 1 | x1[0] >>> (32 - 1); x3[0] = (x3[0] << 7) | (x3[0] >>> (32 - 7));
	x0[0] = x0[0] ^ x1[0] ^ x3[0]; x2[0] = x2[0] ^ x3[0] ^ (x1[0] << 7);
	x0[0] = x0[0] << 5 | x0[0] >>> (32 - 5); x2[0] = x2[0] << 22 | x2[0] >>> (32 - 22);
	x0[0] = x0[0] ^ roundKeys[23][0]; x1[0] = x1[0] ^ roundKeys[23][1];
	x2[0] = x2[0] ^ roundKeys[23][2]; x3[0] = x3[0] ^ roundKeys[23][3];
	sBox7(x0[0], x1[0], x2[0], x3[0], x0 , x1 , x2 , x3);
	x0[0] = x0[0] << 13 | x0[0] >>> (32 - 13); x2[0] = x2[0] << 3 | x2[0] >>> (32 - 3);
	x1[0] = x1[0] ^ x0[0] ^ x2[0]; x3[0] = x3[0] ^ x2[0] ^ (x0[0] << 3);
	x1[0] = x1[0] << 1 | x1[0] >>> (32 - 1); x3[0] = (x3[0] << 7) | (x3[0] >>> (32 - 7));
	x0[0] = x0[0] ^ x1[0] ^ x3[0]; x2[0] = x2[0] ^ x3[0] ^ (x1[0] << 7);
	x0[0] = x0[0] << 5 | x0[0] >>> (32 - 5); x2[0] = x2[0] << 22 | x2[0] >>> (32 - 22);
	x0[0] = x0[0] ^ roundKeys[24][0]; x1[0] = x1[0] ^ roundKeys[24][1];
	x2[0] = x2[0] ^ roundKeys[24][2]; x3[0] = x3[0] ^ roundKeys[24][3];
	sBox0(x0[0], x1[0], x2[0], x3[0], x0 , x1 , x2 , x3);
	x0[0] = x0[0] << 13 | x0[0] >>> (32 - 13); x2[0] = x2[0] << 3 | x2[0] >>> (32 - 3);
	x1[0] = x1[0] ^ x0[0] ^ x2[0]; x3[0] = x3[0] ^ x2[0] ^ (x0[0] << 3);
	x1[0] = x1[0] << 1 | x1[0] >>> (32 - 1); x3[0] = (x3[0] << 7) | (x3[0] >>> (32 - 7));
	x0[0] = x0[0] ^ x1[0] ^ x3[0]; x2[0] = x2[0] ^ x3[0] ^ (x1[0] << 7);
	x0[0] = x0[0] << 5 | x0[0] >>> (32 - 5); x2[0] = x2[0] << 22 | x2[0] >>> (32 - 22);
	x0[0] = x0[0] ^ roundKeys[25][0]; x1[0] = x1[0] ^ roundKeys[25][1];
	x2[0] = x2[0] ^ roundKeys[25][2]; x3[0] = x3[0] ^ roundKeys[25][3];
	sBox1(x0[0], x1[0], x2[0], x3[0], x0 , x1 , x2 , x3);
	x0[0] = x0[0] << 13 | x0[0] >>> (32 - 13); x2[0] = x2[0] << 3 | x2[0] >>> (32 - 3);
	x1[0] = x1[0] ^ x0[0] ^ x2[0]; x3[0] = x3[0] ^ x2[0] ^ (x0[0] << 3);
	x1[0] = x1[0] << 1 | x1[0] >>> (32 - 1); x3[0] = (x3[0] << 7) | (x3[0] >>> (32 - 7));
	x0[0] = x0[0] ^ x1[0] ^ x3[0]; x2[0] = x2[0] ^ x3[0] ^ (x1[0] << 7);
	x0[0] = x0[0] << 5 | x0[0] >>> (32 - 5); x2[0] = x2[0] << 22 | x2[0] >>> (32 - 22);
	x0[0] = x0[0] ^ roundKeys[26][0]; x1[0] = x1[0] ^ roundKeys[26][1];
	x2[0] = x2[0] ^ roundKeys[26][2]; x3[0] = x3[0] ^ roundKeys[26][3];
	sBox2(x0[0], x1[0], x2[0], x3[0], x0 , x1 , x2 , x3);
	x0[0] = x0[0] << 13 | x0[0] >>> (32 - 13); x2[0] = x2[0] << 3 | x2[0] >>> (32 - 3);
	x1[0] = x1[0] ^ x0[0] ^ x2[0]; x3[0] = x3[0] ^ x2[0] ^ (x0[0] << 3);
	x1[0] = x1[0] << 1 | x1[0] >>> (32 - 1); x3[0] = (x3[0] << 7) | (x3[0] >>> (32 - 7));
	x0[0] = x0[0] ^ x1[0] ^ x3[0]; x2[0] = x2[0] ^ x3[0] ^ (x1[0] << 7);
	x0[0] = x0[0] << 5 | x0[0] >>> (32 - 5); x2[0] = x2[0] << 22 | x2[0] >>> (32 - 22);
	x0[0] = x0[0] ^ roundKeys[27][0]; x1[0] = x1[0] ^ roundKeys[27][1];
	x2[0] = x2[0] ^ roundKeys[27][2]; x3[0] = x3[0] ^ roundKeys[27][3];
	sBox3(x0[0], x1[0], x2[0], x3[0], x0 , x1 , x2 , x3);
	x0[0] = x0[0] << 13 | x0[0] >>> (32 - 13); x2[0] = x2[0] << 3 | x2[0] >>> (32 - 3);
	x1[0] = x1[0] ^ x0[0] ^ x2[0]; x3[0] = x3[0] ^ x2[0] ^ (x0[0] << 3);
	x1[0] = x1[0] << 1 | x1[0] >>> (32 - 1); x3[0] = (x3[0] << 7) | (x3[0] >>> (32 - 7));
	x0[0] = x0[0] ^ x1[0] ^ x3[0]; x2[0] = x2[0] ^ x3[0] ^ (x1[0] << 7);
	x0[0] = x0[0] << 5 | x0[0] >>> (32 - 5); x2[0] = x2[0] << 22 | x2[0] >>> (32 - 22);
	x0[0] = x0[0] ^ roundKeys[28][0]; x1[0] = x1[0] ^ roundKeys[28][1];
	x2[0] = x2[0] ^ roundKeys[28][2]; x3[0] = x3[0] ^ roundKeys[28][3];
	sBox4(x0[0], x1[0], x2[0], x3[0], x0 , x1 , x2 , x3);
	x0[0] = x0[0] << 13 | x0[0] >>> (32 - 13); x2[0] = x2[0] << 3 | x2[0] >>> (32 - 3);
	x1[0] = x1[0] ^ x0[0] ^ x2[0]; x3[0] = x3[0] ^ x2[0] ^ (x0[0] << 3);
	x1[0] = x1[0] << 1 | x1[0] >>> (32 - 1); x3[0] = (x3[0] << 7) | (x3[0] >>> (32 - 7));
	x0[0] = x0[0] ^ x1[0] ^ x3[0]; x2[0] = x2[0] ^ x3[0] ^ (x1[0] << 7);
	x0[0] = x0[0] << 5 | x0[0] >>> (32 - 5); x2[0] = x2[0] << 22 | x2[0] >>> (32 - 22);
	x0[0] = x0[0] ^ roundKeys[29][0]; x1[0] = x1[0] ^ roundKeys[29][1];
	x2[0] = x2[0] ^ roundKeys[29][2]; x3[0] = x3[0] ^ roundKeys[29][3];
	sBox5(x0[0], x1[0], x2[0], x3[0], x0 , x1 , x2 , x3);
	x0[0] = x0[0] << 13 | x0[0] >>> (32 - 13); x2[0] = x2[0] << 3 | x2[0] >>> (32 - 3);
	x1[0] = x1[0] ^ x0[0] ^ x2[0]; x3[0] = x3[0] ^ x2[0] ^ (x0[0] << 3);
	x1[0] = x1[0] << 1 | x1[0] >>> (32 - 1); x3[0] = (x3[0] << 7) | (x3[0] >>> (32 - 7));
	x0[0] = x0[0] ^ x1[0] ^ x3[0]; x2[0] = x2[0] ^ x3[0] ^ (x1[0] << 7);
	x0[0] = x0[0] << 5 | x0[0] >>> (32 - 5); x2[0] = x2[0] << 22 | x2[0] >>> (32 - 22);
	x0[0] = x0[0] ^ roundKeys[30][0]; x1[0] = x1[0] ^ roundKeys[30][1];
	x2[0] = x2[0] ^ roundKeys[30][2]; x3[0] = x3[0] ^ roundKeys[30][3];
	sBox6(x0[0], x1[0], x2[0], x3[0], x0 , x1 , x2 , x3);
	x0[0] = x0[0] << 13 | x0[0] >>> (32 - 13); x2[0] = x2[0] << 3 | x2[0] >>> (32 - 3);
	x1[0] = x1[0] ^ x0[0] ^ x2[0]; x3[0] = x3[0] ^ x2[0] ^ (x0[0] << 3);
	x1[0] = x1[0] << 1 | x1[0] >>> (32 - 1); x3[0] = (x3[0] << 7) | (x3[0] >>> (32 - 7));
	x0[0] = x0[0] ^ x1[0] ^ x3[0]; x2[0] = x2[0] ^ x3[0] ^ (x1[0] << 7);
	x0[0] = x0[0] << 5 | x0[0] >>> (32 - 5); x2[0] = x2[0] << 22 | x2[0] >>> (32 - 22);
	x0[0] = x0[0] ^ roundKeys[31][0]; x1[0] = x1[0] ^ roundKeys[31][1];
	x2[0] = x2[0] ^ roundKeys[31][2]; x3[0] = x3[0] ^ roundKeys[31][3];
	// Round 31 applies sBox7 without the linear mixing; its output goes straight into the final
	// key addition.
	sBox7(x0[0], x1[0], x2[0], x3[0], x0 , x1 , x2 , x3);
		// XORing row 32 yields the ciphertext, which is written into the caller's cells; these two
		// lines are the only writes to w0..w3.
		w0[0] = x0[0] ^ roundKeys[32][0]; w1[0] = x1[0] ^ roundKeys[32][1];
		w2[0] = x2[0] ^ roundKeys[32][2]; w3[0] = x3[0] ^ roundKeys[32][3];
	}

	/**
	 * Reverses encryptBlock step by step with the same roundKeys table, reading rows from 32 down
	 * to 0 and writing the result back into w0[0]..w3[0]. Each round XORs a row, undoes the linear
	 * mixing where encryption applied it, and applies the inverse S-box for that round.
	 */
	public static final void decryptBlock(int[] w0, int[] w1, int[] w2, int[] w3, int[][] roundKeys) {
		int[] x0 = new int[1]; int[] x1 = new int[1]; int[] x2 = new int[1]; int[] x3 = new int[1];

		// The block is decrypted in private cells; the caller's arrays change only in the final
		// two statements.
		x3[0] = w3[0];
		x2[0] = w2[0];
		x1[0] = w1[0];
		x0[0] = w0[0];
		
		// Row 32 is removed first, then sBox7Inv undoes round 31. Round 31 had no linear mixing,
		// so no inverse mixing comes between these two steps.
		x0[0] = x0[0] ^ roundKeys[32][0]; x1[0] = x1[0] ^ roundKeys[32][1];
		x2[0] = x2[0] ^ roundKeys[32][2]; x3[0] = x3[0] ^ roundKeys[32][3];
		sBox7Inv(x0[0], x1[0], x2[0], x3[0], x0 , x1 , x2 , x3);
		// Row 31 is XORed out before the inverse mixing, because encryption applied the mixing
		// first and then added row 31.
		x0[0] = x0[0] ^ roundKeys[31][0]; x1[0] = x1[0] ^ roundKeys[31][1];
		x2[0] = x2[0] ^ roundKeys[31][2]; x3[0] = x3[0] ^ roundKeys[31][3];
		// The inverse mixing undoes encryption's last step first: rotate x2 right by 22 and x0
		// right by 5.
		x2[0] = x2[0] >>> 22 | x2[0] << (32 - 22); x0[0] = x0[0] >>> 5 | x0[0] << (32 - 5);
		// x2 and x0 are un-XORed using x1 and x3 in their final rotated form, the same values
		// encryption used, so applying the XOR again cancels it (a ^ b ^ b = a). x2 uses the same
		// x1 << 7 shift.
		x2[0] = x2[0] ^ x3[0] ^ (x1[0] << 7); x0[0] = x0[0] ^ x1[0] ^ x3[0];
		// Only now are x3 and x1 rotated back, right by 7 and right by 1. Doing this before the
		// previous line would leave different x1 and x3 values to cancel.
		x3[0] = (x3[0] >>> 7) | (x3[0] << (32 - 7)); x1[0] = x1[0] >>> 1 | x1[0] << (32 - 1);
		// Undoes the first XOR step. x0 and x2 here still carry their left rotations by 13 and 3,
		// exactly as encryption had them when it mixed them into x1 and x3; they are rotated back
		// only on the next line.
		x3[0] = x3[0] ^ x2[0] ^ (x0[0] << 3); x1[0] = x1[0] ^ x0[0] ^ x2[0];
		// Rotating x2 right by 3 and x0 right by 13 restores the S-box output of the earlier
		// round.
		x2[0] = x2[0] >>> 3 | x2[0] << (32 - 3); x0[0] = x0[0] >>> 13 | x0[0] << (32 - 13);
		// sBox6Inv undoes round 30's sBox6, leaving the state that encryption had right after
		// XORing row 30.
		sBox6Inv(x0[0], x1[0], x2[0], x3[0], x0 , x1 , x2 , x3);
		x0[0] = x0[0] ^ roundKeys[30][0]; x1[0] = x1[0] ^ roundKeys[30][1];
		x2[0] = x2[0] ^ roundKeys[30][2]; x3[0] = x3[0] ^ roundKeys[30][3];
		x2[0] = x2[0] >>> 22 | x2[0] << (32 - 22); x0[0] = x0[0] >>> 5 | x0[0] << (32 - 5);
		x2[0] = x2[0] ^ x3[0] ^ (x1[0] << 7); x0[0] = x0[0] ^ x1[0] ^ x3[0];
		x3[0] = (x3[0] >>> 7) | (x3[0] << (32 - 7)); x1[0] = x1[0] >>> 1 | x1[0] << (32 - 1);
		x3[0] = x3[0] ^ x2[0] ^ (x0[0] << 3); x1[0] = x1[0] ^ x0[0] ^ x2[0];
		x2[0] = x2[0] >>> 3 | x2[0] << (32 - 3); x0[0] = x0[0] >>> 13 | x0[0] << (32 - 13);
		sBox5Inv(x0[0], x1[0], x2[0], x3[0], x0 , x1 , x2 , x3);
		x0[0] = x0[0] ^ roundKeys[29][0]; x1[0] = x1[0] ^ roundKeys[29][1];
		x2[0] = x2[0] ^ roundKeys[29][2]; x3[0] = x3[0] ^ roundKeys[29][3];
		x2[0] = x2[0] >>> 22 | x2[0] << (32 - 22); x0[0] = x0[0] >>> 5 | x0[0] << (32 - 5);
		x2[0] = x2[0] ^ x3[0] ^ (x1[0] << 7); x0[0] = x0[0] ^ x1[0] ^ x3[0];
		x3[0] = (x3[0] >>> 7) | (x3[0] << (32 - 7)); x1[0] = x1[0] >>> 1 | x1[0] << (32 - 1);
		x3[0] = x3[0] ^ x2[0] ^ (x0[0] << 3); x1[0] = x1[0] ^ x0[0] ^ x2[0];
		x2[0] = x2[0] >>> 3 | x2[0] << (32 - 3); x0[0] = x0[0] >>> 13 | x0[0] << (32 - 13);
		sBox4Inv(x0[0], x1[0], x2[0], x3[0], x0 , x1 , x2 , x3);
		x0[0] = x0[0] ^ roundKeys[28][0]; x1[0] = x1[0] ^ roundKeys[28][1];
		x2[0] = x2[0] ^ roundKeys[28][2]; x3[0] = x3[0] ^ roundKeys[28][3];
		x2[0] = x2[0] >>> 22 | x2[0] << (32 - 22); x0[0] = x0[0] >>> 5 | x0[0] << (32 - 5);
		x2[0] = x2[0] ^ x3[0] ^ (x1[0] << 7); x0[0] = x0[0] ^ x1[0] ^ x3[0];
		x3[0] = (x3[0] >>> 7) | (x3[0] << (32 - 7)); x1[0] = x1[0] >>> 1 | x1[0] << (32 - 1);
		x3[0] = x3[0] ^ x2[0] ^ (x0[0] << 3); x1[0] = x1[0] ^ x0[0] ^ x2[0];
		x2[0] = x2[0] >>> 3 | x2[0] << (32 - 3); x0[0] = x0[0] >>> 13 | x0[0] << (32 - 13);
		sBox3Inv(x0[0], x1[0], x2[0], x3[0], x0 , x1 , x2 , x3);
		x0[0] = x0[0] ^ roundKeys[27][0]; x1[0] = x1[0] ^ roundKeys[27][1];
		x2[0] = x2[0] ^ roundKeys[27][2]; x3[0] = x3[0] ^ roundKeys[27][3];
		x2[0] = x2[0] >>> 22 | x2[0] << (32 - 22); x0[0] = x0[0] >>> 5 | x0[0] << (32 - 5);
		x2[0] = x2[0] ^ x3[0] ^ (x1[0] << 7); x0[0] = x0[0] ^ x1[0] ^ x3[0];
		x3[0] = (x3[0] >>> 7) | (x3[0] << (32 - 7)); x1[0] = x1[0] >>> 1 | x1[0] << (32 - 1);
		x3[0] = x3[0] ^ x2[0] ^ (x0[0] << 3); x1[0] = x1[0] ^ x0[0] ^ x2[0];
		x2[0] = x2[0] >>> 3 | x2[0] << (32 - 3); x0[0] = x0[0] >>> 13 | x0[0] << (32 - 13);
		sBox2Inv(x0[0], x1[0], x2[0], x3[0], x0 , x1 , x2 , x3);
		x0[0] = x0[0] ^ roundKeys[26][0]; x1[0] = x1[0] ^ roundKeys[26][1];
		x2[0] = x2[0] ^ roundKeys[26][2]; x3[0] = x3[0] ^ roundKeys[26][3];
		x2[0] = x2[0] >>> 22 | x2[0] << (32 - 22); x0[0] = x0[0] >>> 5 | x0[0] << (32 - 5);
		x2[0] = x2[0] ^ x3[0] ^ (x1[0] << 7); x0[0] = x0[0] ^ x1[0] ^ x3[0];
		x3[0] = (x3[0] >>> 7) | (x3[0] << (32 - 7)); x1[0] = x1[0] >>> 1 | x1[0] << (32 - 1);
		x3[0] = x3[0] ^ x2[0] ^ (x0[0] << 3); x1[0] = x1[0] ^ x0[0] ^ x2[0];
		x2[0] = x2[0] >>> 3 | x2[0] << (32 - 3); x0[0] = x0[0] >>> 13 | x0[0] << (32 - 13);
		sBox1Inv(x0[0], x1[0], x2[0], x3[0], x0 , x1 , x2 , x3);
		x0[0] = x0[0] ^ roundKeys[25][0]; x1[0] = x1[0] ^ roundKeys[25][1];
		x2[0] = x2[0] ^ roundKeys[25][2]; x3[0] = x3[0] ^ roundKeys[25][3];
		x2[0] = x2[0] >>> 22 | x2[0] << (32 - 22); x0[0] = x0[0] >>> 5 | x0[0] << (32 - 5);
		x2[0] = x2[0] ^ x3[0] ^ (x1[0] << 7); x0[0] = x0[0] ^ x1[0] ^ x3[0];
		x3[0] = (x3[0] >>> 7) | (x3[0] << (32 - 7)); x1[0] = x1[0] >>> 1 | x1[0] << (32 - 1);
		x3[0] = x3[0] ^ x2[0] ^ (x0[0] << 3); x1[0] = x1[0] ^ x0[0] ^ x2[0];
		x2[0] = x2[0] >>> 3 | x2[0] << (32 - 3); x0[0] = x0[0] >>> 13 | x0[0] << (32 - 13);
		sBox0Inv(x0[0], x1[0], x2[0], x3[0], x0 , x1 , x2 , x3);
		x0[0] = x0[0] ^ roundKeys[24][0]; x1[0] = x1[0] ^ roundKeys[24][1];
		x2[0] = x2[0] ^ roundKeys[24][2]; x3[0] = x3[0] ^ roundKeys[24][3];
		x2[0] = x2[0] >>> 22 | x2[0] << (32 - 22); x0[0] = x0[0] >>> 5 | x0[0] << (32 - 5);
		x2[0] = x2[0] ^ x3[0] ^ (x1[0] << 7); x0[0] = x0[0] ^ x1[0] ^ x3[0];
		x3[0] = (x3[0] >>> 7) | (x3[0] << (32 - 7)); x1[0] = x1[0] >>> 1 | x1[0] << (32 - 1);
		x3[0] = x3[0] ^ x2[0] ^ (x0[0] << 3); x1[0] = x1[0] ^ x0[0] ^ x2[0];
		x2[0] = x2[0] >>> 3 | x2[0] << (32 - 3); x0[0] = x0[0] >>> 13 | x0[0] << (32 - 13);
		// The inverse S-boxes cycle from 7 down to 0 and repeat. Round 23 used sBox7, so sBox7Inv
		// comes back here.
		sBox7Inv(x0[0], x1[0], x2[0], x3[0], x0 , x1 , x2 , x3);
		x0[0] = x0[0] ^ roundKeys[23][0]; x1[0] = x1[0] ^ roundKeys[23][1];
		x2[0] = x2[0] ^ roundKeys[23][2]; x3[0] = x3[0] ^ roundKeys[23][3];
		x2[0] = x2[0] >>> 22 | x2[0] << (32 - 22); x0[0] = x0[0] >>> 5 | x0[0] << (32 - 5);
		x2[0] = x2[0] ^ x3[0] ^ (x1[0] << 7); x0[0] = x0[0] ^ x1[0] ^ x3[0];
		x3[0] = (x3[0] >>> 7) | (x3[0] << (32 - 7)); x1[0] = x1[0] >>> 1 | x1[0] << (32 - 1);
		x3[0] = x3[0] ^ x2[0] ^ (x0[0] << 3); x1[0] = x1[0] ^ x0[0] ^ x2[0];
		x2[0] = x2[0] >>> 3 | x2[0] << (32 - 3); x0[0] = x0[0] >>> 13 | x0[0] << (32 - 13);
		sBox6Inv(x0[0], x1[0], x2[0], x3[0], x0 , x1 , x2 , x3);
		x0[0] = x0[0] ^ roundKeys[22][0]; x1[0] = x1[0] ^ roundKeys[22][1];
		x2[0] = x2[0] ^ roundKeys[22][2]; x3[0] = x3[0] ^ roundKeys[22][3];
		x2[0] = x2[0] >>> 22 | x2[0] << (32 - 22); x0[0] = x0[0] >>> 5 | x0[0] << (32 - 5);
		x2[0] = x2[0] ^ x3[0] ^ (x1[0] << 7); x0[0] = x0[0] ^ x1[0] ^ x3[0];
		x3[0] = (x3[0] >>> 7) | (x3[0] << (32 - 7)); x1[0] = x1[0] >>> 1 | x1[0] << (32 - 1);
		x3[0] = x3[0] ^ x2[0] ^ (x0[0] << 3); x1[0] = x1[0] ^ x0[0] ^ x2[0];
		x2[0] = x2[0] >>> 3 | x2[0] << (32 - 3); x0[0] = x0[0] >>> 13 | x0[0] << (32 - 13);
		sBox5Inv(x0[0], x1[0], x2[0], x3[0], x0 , x1 , x2 , x3);
		x0[0] = x0[0] ^ roundKeys[21][0]; x1[0] = x1[0] ^ roundKeys[21][1];
		x2[0] = x2[0] ^ roundKeys[21][2]; x3[0] = x3[0] ^ roundKeys[21][3];
		x2[0] = x2[0] >>> 22 | x2[0] << (32 - 22); x0[0] = x0[0] >>> 5 | x0[0] << (32 - 5);
		x2[0] = x2[0] ^ x3[0] ^ (x1[0] << 7); x0[0] = x0[0] ^ x1[0] ^ x3[0];
		x3[0] = (x3[0] >>> 7) | (x3[0] << (32 - 7)); x1[0] = x1[0] >>> 1 | x1[0] << (32 - 1);
		x3[0] = x3[0] ^ x2[0] ^ (x0[0] << 3); x1[0] = x1[0] ^ x0[0] ^ x2[0];
		x2[0] = x2[0] >>> 3 | x2[0] << (32 - 3); x0[0] = x0[0] >>> 13 | x0[0] << (32 - 13);
		sBox4Inv(x0[0], x1[0], x2[0], x3[0], x0 , x1 , x2 , x3);
		x0[0] = x0[0] ^ roundKeys[20][0]; x1[0] = x1[0] ^ roundKeys[20][1];
		x2[0] = x2[0] ^ roundKeys[20][2]; x3[0] = x3[0] ^ roundKeys[20][3];
		x2[0] = x2[0] >>> 22 | x2[0] << (32 - 22); x0[0] = x0[0] >>> 5 | x0[0] << (32 - 5);
		x2[0] = x2[0] ^ x3[0] ^ (x1[0] << 7); x0[0] = x0[0] ^ x1[0] ^ x3[0];
		x3[0] = (x3[0] >>> 7) | (x3[0] << (32 - 7)); x1[0] = x1[0] >>> 1 | x1[0] << (32 - 1);
		x3[0] = x3[0] ^ x2[0] ^ (x0[0] << 3); x1[0] = x1[0] ^ x0[0] ^ x2[0];
		x2[0] = x2[0] >>> 3 | x2[0] << (32 - 3); x0[0] = x0[0] >>> 13 | x0[0] << (32 - 13);
		sBox3Inv(x0[0], x1[0], x2[0], x3[0], x0 , x1 , x2 , x3);
		x0[0] = x0[0] ^ roundKeys[19][0]; x1[0] = x1[0] ^ roundKeys[19][1];
		x2[0] = x2[0] ^ roundKeys[19][2]; x3[0] = x3[0] ^ roundKeys[19][3];
		x2[0] = x2[0] >>> 22 | x2[0] << (32 - 22); x0[0] = x0[0] >>> 5 | x0[0] << (32 - 5);
		x2[0] = x2[0] ^ x3[0] ^ (x1[0] << 7); x0[0] = x0[0] ^ x1[0] ^ x3[0];
		x3[0] = (x3[0] >>> 7) | (x3[0] << (32 - 7)); x1[0] = x1[0] >>> 1 | x1[0] << (32 - 1);
		x3[0] = x3[0] ^ x2[0] ^ (x0[0] << 3); x1[0] = x1[0] ^ x0[0] ^ x2[0];
		x2[0] = x2[0] >>> 3 | x2[0] << (32 - 3); x0[0] = x0[0] >>> 13 | x0[0] << (32 - 13);
		sBox2Inv(x0[0], x1[0], x2[0], x3[0], x0 , x1 , x2 , x3);
		x0[0] = x0[0] ^ roundKeys[18][0]; x1[0] = x1[0] ^ roundKeys[18][1];
		x2[0] = x2[0] ^ roundKeys[18][2]; x3[0] = x3[0] ^ roundKeys[18][3];
		x2[0] = x2[0] >>> 22 | x2[0] << (32 - 22); x0[0] = x0[0] >>> 5 | x0[0] << (32 - 5);
		x2[0] = x2[0] ^ x3[0] ^ (x1[0] << 7); x0[0] = x0[0] ^ x1[0] ^ x3[0];
		x3[0] = (x3[0] >>> 7) | (x3[0] << (32 - 7)); x1[0] = x1[0] >>> 1 | x1[0] << (32 - 1);
		x3[0] = x3[0] ^ x2[0] ^ (x0[0] << 3); x1[0] = x1[0] ^ x0[0] ^ x2[0];
		x2[0] = x2[0] >>> 3 | x2[0] << (32 - 3); x0[0] = x0[0] >>> 13 | x0[0] << (32 - 13);
		sBox1Inv(x0[0], x1[0], x2[0], x3[0], x0 , x1 , x2 , x3);
		x0[0] = x0[0] ^ roundKeys[17][0]; x1[0] = x1[0] ^ roundKeys[17][1];
		x2[0] = x2[0] ^ roundKeys[17][2]; x3[0] = x3[0] ^ roundKeys[17][3];
		x2[0] = x2[0] >>> 22 | x2[0] << (32 - 22); x0[0] = x0[0] >>> 5 | x0[0] << (32 - 5);
		x2[0] = x2[0] ^ x3[0] ^ (x1[0] << 7); x0[0] = x0[0] ^ x1[0] ^ x3[0];
		x3[0] = (x3[0] >>> 7) | (x3[0] << (32 - 7)); x1[0] = x1[0] >>> 1 | x1[0] << (32 - 1);
		x3[0] = x3[0] ^ x2[0] ^ (x0[0] << 3); x1[0] = x1[0] ^ x0[0] ^ x2[0];
		x2[0] = x2[0] >>> 3 | x2[0] << (32 - 3); x0[0] = x0[0] >>> 13 | x0[0] << (32 - 13);
		sBox0Inv(x0[0], x1[0], x2[0], x3[0], x0 , x1 , x2 , x3);
		x0[0] = x0[0] ^ roundKeys[16][0]; x1[0] = x1[0] ^ roundKeys[16][1];
		x2[0] = x2[0] ^ roundKeys[16][2]; x3[0] = x3[0] ^ roundKeys[16][3];
		x2[0] = x2[0] >>> 22 | x2[0] << (32 - 22); x0[0] = x0[0] >>> 5 | x0[0] << (32 - 5);
		x2[0] = x2[0] ^ x3[0] ^ (x1[0] << 7); x0[0] = x0[0] ^ x1[0] ^ x3[0];
		x3[0] = (x3[0] >>> 7) | (x3[0] << (32 - 7)); x1[0] = x1[0] >>> 1 | x1[0] << (32 - 1);
		x3[0] = x3[0] ^ x2[0] ^ (x0[0] << 3); x1[0] = x1[0] ^ x0[0] ^ x2[0];
		x2[0] = x2[0] >>> 3 | x2[0] << (32 - 3); x0[0] = x0[0] >>> 13 | x0[0] << (32 - 13);
		sBox7Inv(x0[0], x1[0], x2[0], x3[0], x0 , x1 , x2 , x3);
		x0[0] = x0[0] ^ roundKeys[15][0]; x1[0] = x1[0] ^ roundKeys[15][1];
		x2[0] = x2[0] ^ roundKeys[15][2]; x3[0] = x3[0] ^ roundKeys[15][3];
		x2[0] = x2[0] >>> 22 | x2[0] << (32 - 22); x0[0] = x0[0] >>> 5 | x0[0] << (32 - 5);
		x2[0] = x2[0] ^ x3[0] ^ (x1[0] << 7); x0[0] = x0[0] ^ x1[0] ^ x3[0];
		x3[0] = (x3[0] >>> 7) | (x3[0] << (32 - 7)); x1[0] = x1[0] >>> 1 | x1[0] << (32 - 1);
		x3[0] = x3[0] ^ x2[0] ^ (x0[0] << 3); x1[0] = x1[0] ^ x0[0] ^ x2[0];
		x2[0] = x2[0] >>> 3 | x2[0] << (32 - 3); x0[0] = x0[0] >>> 13 | x0[0] << (32 - 13);
		sBox6Inv(x0[0], x1[0], x2[0], x3[0], x0 , x1 , x2 , x3);
		x0[0] = x0[0] ^ roundKeys[14][0]; x1[0] = x1[0] ^ roundKeys[14][1];
		x2[0] = x2[0] ^ roundKeys[14][2]; x3[0] = x3[0] ^ roundKeys[14][3];
		x2[0] = x2[0] >>> 22 | x2[0] << (32 - 22); x0[0] = x0[0] >>> 5 | x0[0] << (32 - 5);
		x2[0] = x2[0] ^ x3[0] ^ (x1[0] << 7); x0[0] = x0[0] ^ x1[0] ^ x3[0];
		x3[0] = (x3[0] >>> 7) | (x3[0] << (32 - 7)); x1[0] = x1[0] >>> 1 | x1[0] << (32 - 1);
		x3[0] = x3[0] ^ x2[0] ^ (x0[0] << 3); x1[0] = x1[0] ^ x0[0] ^ x2[0];
		x2[0] = x2[0] >>> 3 | x2[0] << (32 - 3); x0[0] = x0[0] >>> 13 | x0[0] << (32 - 13);
		sBox5Inv(x0[0], x1[0], x2[0], x3[0], x0 , x1 , x2 , x3);
		x0[0] = x0[0] ^ roundKeys[13][0]; x1[0] = x1[0] ^ roundKeys[13][1];
		x2[0] = x2[0] ^ roundKeys[13][2]; x3[0] = x3[0] ^ roundKeys[13][3];
		x2[0] = x2[0] >>> 22 | x2[0] << (32 - 22); x0[0] = x0[0] >>> 5 | x0[0] << (32 - 5);
		x2[0] = x2[0] ^ x3[0] ^ (x1[0] << 7); x0[0] = x0[0] ^ x1[0] ^ x3[0];
		x3[0] = (x3[0] >>> 7) | (x3[0] << (32 - 7)); x1[0] = x1[0] >>> 1 | x1[0] << (32 - 1);
		x3[0] = x3[0] ^ x2[0] ^ (x0[0] << 3); x1[0] = x1[0] ^ x0[0] ^ x2[0];
		x2[0] = x2[0] >>> 3 | x2[0] << (32 - 3); x0[0] = x0[0] >>> 13 | x0[0] << (32 - 13);
		sBox4Inv(x0[0], x1[0], x2[0], x3[0], x0 , x1 , x2 , x3);
		x0[0] = x0[0] ^ roundKeys[12][0]; x1[0] = x1[0] ^ roundKeys[12][1];
		x2[0] = x2[0] ^ roundKeys[12][2]; x3[0] = x3[0] ^ roundKeys[12][3];
		x2[0] = x2[0] >>> 22 | x2[0] << (32 - 22); x0[0] = x0[0] >>> 5 | x0[0] << (32 - 5);
		x2[0] = x2[0] ^ x3[0] ^ (x1[0] << 7); x0[0] = x0[0] ^ x1[0] ^ x3[0];
		x3[0] = (x3[0] >>> 7) | (x3[0] << (32 - 7)); x1[0] = x1[0] >>> 1 | x1[0] << (32 - 1);
		x3[0] = x3[0] ^ x2[0] ^ (x0[0] << 3); x1[0] = x1[0] ^ x0[0] ^ x2[0];
		x2[0] = x2[0] >>> 3 | x2[0] << (32 - 3); x0[0] = x0[0] >>> 13 | x0[0] << (32 - 13);
		sBox3Inv(x0[0], x1[0], x2[0], x3[0], x0 , x1 , x2 , x3);
		x0[0] = x0[0] ^ roundKeys[11][0]; x1[0] = x1[0] ^ roundKeys[11][1];
		x2[0] = x2[0] ^ roundKeys[11][2]; x3[0] = x3[0] ^ roundKeys[11][3];
		x2[0] = x2[0] >>> 22 | x2[0] << (32 - 22); x0[0] = x0[0] >>> 5 | x0[0] << (32 - 5);
		x2[0] = x2[0] ^ x3[0] ^ (x1[0] << 7); x0[0] = x0[0] ^ x1[0] ^ x3[0];
		x3[0] = (x3[0] >>> 7) | (x3[0] << (32 - 7)); x1[0] = x1[0] >>> 1 | x1[0] << (32 - 1);
		x3[0] = x3[0] ^ x2[0] ^ (x0[0] << 3); x1[0] = x1[0] ^ x0[0] ^ x2[0];
		x2[0] = x2[0] >>> 3 | x2[0] << (32 - 3); x0[0] = x0[0] >>> 13 | x0[0] << (32 - 13);
		sBox2Inv(x0[0], x1[0], x2[0], x3[0], x0 , x1 , x2 , x3);
		x0[0] = x0[0] ^ roundKeys[10][0]; x1[0] = x1[0] ^ roundKeys[10][1];
		x2[0] = x2[0] ^ roundKeys[10][2]; x3[0] = x3[0] ^ roundKeys[10][3];
		x2[0] = x2[0] >>> 22 | x2[0] << (32 - 22); x0[0] = x0[0] >>> 5 | x0[0] << (32 - 5);
		x2[0] = x2[0] ^ x3[0] ^ (x1[0] << 7); x0[0] = x0[0] ^ x1[0] ^ x3[0];
		x3[0] = (x3[0] >>> 7) | (x3[0] << (32 - 7)); x1[0] = x1[0] >>> 1 | x1[0] << (32 - 1);
		x3[0] = x3[0] ^ x2[0] ^ (x0[0] << 3); x1[0] = x1[0] ^ x0[0] ^ x2[0];
		x2[0] = x2[0] >>> 3 | x2[0] << (32 - 3); x0[0] = x0[0] >>> 13 | x0[0] << (32 - 13);
		sBox1Inv(x0[0], x1[0], x2[0], x3[0], x0 , x1 , x2 , x3);
		x0[0] = x0[0] ^ roundKeys[9][0]; x1[0] = x1[0] ^ roundKeys[9][1];
		x2[0] = x2[0] ^ roundKeys[9][2]; x3[0] = x3[0] ^ roundKeys[9][3];
		x2[0] = x2[0] >>> 22 | x2[0] << (32 - 22); x0[0] = x0[0] >>> 5 | x0[0] << (32 - 5);
		x2[0] = x2[0] ^ x3[0] ^ (x1[0] << 7); x0[0] = x0[0] ^ x1[0] ^ x3[0];
		x3[0] = (x3[0] >>> 7) | (x3[0] << (32 - 7)); x1[0] = x1[0] >>> 1 | x1[0] << (32 - 1);
		x3[0] = x3[0] ^ x2[0] ^ (x0[0] << 3); x1[0] = x1[0] ^ x0[0] ^ x2[0];
		x2[0] = x2[0] >>> 3 | x2[0] << (32 - 3); x0[0] = x0[0] >>> 13 | x0[0] << (32 - 13);
		sBox0Inv(x0[0], x1[0], x2[0], x3[0], x0 , x1 , x2 , x3);
		x0[0] = x0[0] ^ roundKeys[8][0]; x1[0] = x1[0] ^ roundKeys[8][1];
		x2[0] = x2[0] ^ roundKeys[8][2]; x3[0] = x3[0] ^ roundKeys[8][3];
		x2[0] = x2[0] >>> 22 | x2[0] << (32 - 22); x0[0] = x0[0] >>> 5 | x0[0] << (32 - 5);
		x2[0] = x2[0] ^ x3[0] ^ (x1[0] << 7); x0[0] = x0[0] ^ x1[0] ^ x3[0];
		x3[0] = (x3[0] >>> 7) | (x3[0] << (32 - 7)); x1[0] = x1[0] >>> 1 | x1[0] << (32 - 1);
		x3[0] = x3[0] ^ x2[0] ^ (x0[0] << 3); x1[0] = x1[0] ^ x0[0] ^ x2[0];
		x2[0] = x2[0] >>> 3 | x2[0] << (32 - 3); x0[0] = x0[0] >>> 13 | x0[0] << (32 - 13);
		sBox7Inv(x0[0], x1[0], x2[0], x3[0], x0 , x1 , x2 , x3);
		x0[0] = x0[0] ^ roundKeys[7][0]; x1[0] = x1[0] ^ roundKeys[7][1];
		x2[0] = x2[0] ^ roundKeys[7][2]; x3[0] = x3[0] ^ roundKeys[7][3];
		x2[0] = x2[0] >>> 22 | x2[0] << (32 - 22); x0[0] = x0[0] >>> 5 | x0[0] << (32 - 5);
		x2[0] = x2[0] ^ x3[0] ^ (x1[0] << 7); x0[0] = x0[0] ^ x1[0] ^ x3[0];
		x3[0] = (x3[0] >>> 7) | (x3[0] << (32 - 7)); x1[0] = x1[0] >>> 1 | x1[0] << (32 - 1);
		x3[0] = x3[0] ^ x2[0] ^ (x0[0] << 3); x1[0] = x1[0] ^ x0[0] ^ x2[0];
		x2[0] = x2[0] >>> 3 | x2[0] << (32 - 3); x0[0] = x0[0] >>> 13 | x0[0] << (32 - 13);
		sBox6Inv(x0[0], x1[0], x2[0], x3[0], x0 , x1 , x2 , x3);
		x0[0] = x0[0] ^ roundKeys[6][0]; x1[0] = x1[0] ^ roundKeys[6][1];
		x2[0] = x2[0] ^ roundKeys[6][2]; x3[0] = x3[0] ^ roundKeys[6][3];
		x2[0] = x2[0] >>> 22 | x2[0] << (32 - 22); x0[0] = x0[0] >>> 5 | x0[0] << (32 - 5);
		x2[0] = x2[0] ^ x3[0] ^ (x1[0] << 7); x0[0] = x0[0] ^ x1[0] ^ x3[0];
		x3[0] = (x3[0] >>> 7) | (x3[0] << (32 - 7)); x1[0] = x1[0] >>> 1 | x1[0] << (32 - 1);
		x3[0] = x3[0] ^ x2[0] ^ (x0[0] << 3); x1[0] = x1[0] ^ x0[0] ^ x2[0];
		x2[0] = x2[0] >>> 3 | x2[0] << (32 - 3); x0[0] = x0[0] >>> 13 | x0[0] << (32 - 13);
		sBox5Inv(x0[0], x1[0], x2[0], x3[0], x0 , x1 , x2 , x3);
		x0[0] = x0[0] ^ roundKeys[5][0]; x1[0] = x1[0] ^ roundKeys[5][1];
		x2[0] = x2[0] ^ roundKeys[5][2]; x3[0] = x3[0] ^ roundKeys[5][3];
		x2[0] = x2[0] >>> 22 | x2[0] << (32 - 22); x0[0] = x0[0] >>> 5 | x0[0] << (32 - 5);
		x2[0] = x2[0] ^ x3[0] ^ (x1[0] << 7); x0[0] = x0[0] ^ x1[0] ^ x3[0];
		x3[0] = (x3[0] >>> 7) | (x3[0] << (32 - 7)); x1[0] = x1[0] >>> 1 | x1[0] << (32 - 1);
		x3[0] = x3[0] ^ x2[0] ^ (x0[0] << 3); x1[0] = x1[0] ^ x0[0] ^ x2[0];
		x2[0] = x2[0] >>> 3 | x2[0] << (32 - 3); x0[0] = x0[0] >>> 13 | x0[0] << (32 - 13);
		sBox4Inv(x0[0], x1[0], x2[0], x3[0], x0 , x1 , x2 , x3);
		x0[0] = x0[0] ^ roundKeys[4][0]; x1[0] = x1[0] ^ roundKeys[4][1];
		x2[0] = x2[0] ^ roundKeys[4][2]; x3[0] = x3[0] ^ roundKeys[4][3];
		x2[0] = x2[0] >>> 22 | x2[0] << (32 - 22); x0[0] = x0[0] >>> 5 | x0[0] << (32 - 5);
		x2[0] = x2[0] ^ x3[0] ^ (x1[0] << 7); x0[0] = x0[0] ^ x1[0] ^ x3[0];
		x3[0] = (x3[0] >>> 7) | (x3[0] << (32 - 7)); x1[0] = x1[0] >>> 1 | x1[0] << (32 - 1);
		x3[0] = x3[0] ^ x2[0] ^ (x0[0] << 3); x1[0] = x1[0] ^ x0[0] ^ x2[0];
		x2[0] = x2[0] >>> 3 | x2[0] << (32 - 3); x0[0] = x0[0] >>> 13 | x0[0] << (32 - 13);
		sBox3Inv(x0[0], x1[0], x2[0], x3[0], x0 , x1 , x2 , x3);
		x0[0] = x0[0] ^ roundKeys[3][0]; x1[0] = x1[0] ^ roundKeys[3][1];
		x2[0] = x2[0] ^ roundKeys[3][2]; x3[0] = x3[0] ^ roundKeys[3][3];
		x2[0] = x2[0] >>> 22 | x2[0] << (32 - 22); x0[0] = x0[0] >>> 5 | x0[0] << (32 - 5);
		x2[0] = x2[0] ^ x3[0] ^ (x1[0] << 7); x0[0] = x0[0] ^ x1[0] ^ x3[0];
		x3[0] = (x3[0] >>> 7) | (x3[0] << (32 - 7)); x1[0] = x1[0] >>> 1 | x1[0] << (32 - 1);
		x3[0] = x3[0] ^ x2[0] ^ (x0[0] << 3); x1[0] = x1[0] ^ x0[0] ^ x2[0];
		x2[0] = x2[0] >>> 3 | x2[0] << (32 - 3); x0[0] = x0[0] >>> 13 | x0[0] << (32 - 13);
		sBox2Inv(x0[0], x1[0], x2[0], x3[0], x0 , x1 , x2 , x3);
		x0[0] = x0[0] ^ roundKeys[2][0]; x1[0] = x1[0] ^ roundKeys[2][1];
		x2[0] = x2[0] ^ roundKeys[2][2]; x3[0] = x3[0] ^ roundKeys[2][3];
		x2[0] = x2[0] >>> 22 | x2[0] << (32 - 22); x0[0] = x0[0] >>> 5 | x0[0] << (32 - 5);
		x2[0] = x2[0] ^ x3[0] ^ (x1[0] << 7); x0[0] = x0[0] ^ x1[0] ^ x3[0];
		x3[0] = (x3[0] >>> 7) | (x3[0] << (32 - 7)); x1[0] = x1[0] >>> 1 | x1[0] << (32 - 1);
		x3[0] = x3[0] ^ x2[0] ^ (x0[0] << 3); x1[0] = x1[0] ^ x0[0] ^ x2[0];
		x2[0] = x2[0] >>> 3 | x2[0] << (32 - 3); x0[0] = x0[0] >>> 13 | x0[0] << (32 - 13);
		sBox1Inv(x0[0], x1[0], x2[0], x3[0], x0 , x1 , x2 , x3);
		x0[0] = x0[0] ^ roundKeys[1][0]; x1[0] = x1[0] ^ roundKeys[1][1];
		x2[0] = x2[0] ^ roundKeys[1][2]; x3[0] = x3[0] ^ roundKeys[1][3];
		x2[0] = x2[0] >>> 22 | x2[0] << (32 - 22); x0[0] = x0[0] >>> 5 | x0[0] << (32 - 5);
		x2[0] = x2[0] ^ x3[0] ^ (x1[0] << 7); x0[0] = x0[0] ^ x1[0] ^ x3[0];
		x3[0] = (x3[0] >>> 7) | (x3[0] << (32 - 7)); x1[0] = x1[0] >>> 1 | x1[0] << (32 - 1);
		x3[0] = x3[0] ^ x2[0] ^ (x0[0] << 3); x1[0] = x1[0] ^ x0[0] ^ x2[0];
		x2[0] = x2[0] >>> 3 | x2[0] << (32 - 3); x0[0] = x0[0] >>> 13 | x0[0] << (32 - 13);
		// sBox0Inv undoes round 0, leaving the block as it was just after the initial key mixing
		// with row 0.
		sBox0Inv(x0[0], x1[0], x2[0], x3[0], x0 , x1 , x2 , x3);
	
		// XORing row 0 removes that initial mixing, and the plaintext goes into the caller's
		// cells; these two lines are the only writes to w0..w3.
		w0[0] = x0[0] ^ roundKeys[0][0]; w1[0] = x1[0] ^ roundKeys[0][1];
		w2[0] = x2[0] ^ roundKeys[0][2]; w3[0] = x3[0] ^ roundKeys[0][3];
	}
}
