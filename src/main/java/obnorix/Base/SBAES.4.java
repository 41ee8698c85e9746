package obnorix.Base;

/**
 * Table-driven AES block encryption; the F0..F3 and LF tables must be filled before any call,
 * since this class never assigns them.
 */
public final class SBAES {

	// forward round lookup tables
	static int[] F0;

	/**
	 * F1..F3 are indexed by the byte at shift 8, 16 and 24, so each needs 256 entries.
	 */
	static int[] F1;

	static int[] F2;

	static int[] F3;

	// final round lookup table
	static int[] LF;

	// Encrypts one block with a 192-bit key schedule; the four state words are read from
	// and written back to the first element of in0..in3.
	public static final void encrypt192(int[] in0, int[] in1, int[] in2, int[] in3, int[] k) {
		// The key schedule k must hold at least 52 words: 4 for whitening, 44 for the eleven table
		// rounds and 4 for the final round. A shorter array throws ArrayIndexOutOfBoundsException
		// partway through, after no output has been written.
		int lk;
		lk = k[0];
		// Initial whitening with k[0..3]. All four inputs are read into locals before anything is
		// written, so passing the same array for input and output is fine.
		int ti0 = in0[0] ^ lk;
		lk = k[1];
		int ti1 = in1[0] ^ lk;
		lk = k[2];
		int ti2 = in2[0] ^ lk;
		lk = k[3];
		int ti3 = in3[0] ^ lk;

		// Each output word takes byte 0 from its own column, byte 1 from the next column, byte 2
		// from the one after and byte 3 from the one before. For example, to0 takes bytes from
		// ti0, ti1, ti2 and ti3 in that order. Byte 0 is the low byte, and >>> keeps the index
		// within 0..255.
		int to0 = F1[(ti1 >>> 8) & 0xff] ^ F0[ti0 & 0xff] ^
				F2[(ti2 >>> 16) & 0xff] ^ F3[(ti3 >>> 24) & 0xff] ^
				k[4];
		int to1 = F1[(ti2 >>> 8) & 0xff] ^ F0[ti1 & 0xff] ^
				F2[(ti3 >>> 16) & 0xff] ^ F3[(ti0 >>> 24) & 0xff] ^
				k[5];
		int to2 = F1[(ti3 >>> 8) & 0xff] ^ F0[ti2 & 0xff] ^
				F2[(ti0 >>> 16) & 0xff] ^ F3[(ti1 >>> 24) & 0xff] ^
				k[6];
		int to3 = F1[(ti0 >>> 8) & 0xff] ^ F0[ti3 & 0xff] ^
				F2[(ti1 >>> 16) & 0xff] ^ F3[(ti2 >>> 24) & 0xff] ^
				k[7];
		// Rounds alternate between the ti and to locals, so each round reads only the previous
		// round's state. Every round adds the next four key words, k[4n..4n+3].
		ti0 = F1[(to1 >>> 8) & 0xff] ^ F0[to0 & 0xff] ^
				F2[(to2 >>> 16) & 0xff] ^ F3[(to3 >>> 24) & 0xff] ^
				k[8];
		ti1 = F1[(to2 >>> 8) & 0xff] ^ F0[to1 & 0xff] ^
				F2[(to3 >>> 16) & 0xff] ^ F3[(to0 >>> 24) & 0xff] ^
				k[9];
		ti2 = F1[(to3 >>> 8) & 0xff] ^ F0[to2 & 0xff] ^
				F2[(to0 >>> 16) & 0xff] ^ F3[(to1 >>> 24) & 0xff] ^
				k[10];
		ti3 = F1[(to0 >>> 8) & 0xff] ^ F0[to3 & 0xff] ^
				F2[(to1 >>> 16) & 0xff] ^ F3[(to2 >>> 24) & 0xff] ^
				k[11];
		to0 = F1[(ti1 >>> 8) & 0xff] ^ F0[ti0 & 0xff] ^
				F2[(ti2 >>> 16) & 0xff] ^ F3[(ti3 >>> 24) & 0xff] ^
				k[12];
		to1 = F1[(ti2 >>> 8) & 0xff] ^ F0[ti1 & 0xff] ^
				F2[(ti3 >>> 16) & 0xff] ^ F3[(ti0 >>> 24) & 0xff] ^
				k[13];
		to2 = F1[(ti3 >>> 8) & 0xff] ^ F0[ti2 & 0xff] ^
				F2[(ti0 >>> 16) & 0xff] ^ F3[(ti1 >>> 24) & 0xff] ^
				k[14];
		to3 = F1[(ti0 >>> 8) & 0xff] ^ F0[ti3 & 0xff] ^
				F2[(ti1 >>> 16) & 0xff] ^ F3[(ti2 >>> 24) & 0xff] ^
				k[15];
		ti0 = F1[(to1 >>> 8) & 0xff] ^ F0[to0 & 0xff] ^
				F2[(to2 >>> 16) & 0xff] ^ F3[(to3 >>> 24) & 0xff] ^
				k[16];
		ti1 = F1[(to2 >>> 8) & 0xff] ^ F0[to1 & 0xff] ^
				F2[(to3 >>> 16) & 0xff] ^ F3[(to0 >>> 24) & 0xff] ^
				k[17];
		ti2 = F1[(to3 >>> 8) & 0xff] ^ F0[to2 & 0xff] ^
				F2[(to0 >>> 16) & 0xff] ^ F3[(to1 >>> 24) & 0xff] ^
				k[18];
		ti3 = F1[(to0 >>> 8) & 0xff] ^ F0[to3 & 0xff] ^
				F2[(to1 >>> 16) & 0xff] ^ F3[(to2 >>> 24) & 0xff] ^
				k[19];
		to0 = F1[(ti1 >>> 8) & 0xff] ^ F0[ti0 & 0xff] ^
				F2[(ti2 >>> 16) & 0xff] ^ F3[(ti3 >>> 24) & 0xff] ^
				k[20];
		to1 = F1[(ti2 >>> 8) & 0xff] ^ F0[ti1 & 0xff] ^
				F2[(ti3 >>> 16) & 0xff] ^ F3[(ti0 >>> 24) & 0xff] ^
				k[21];
		to2 = F1[(ti3 >>> 8) & 0xff] ^ F0[ti2 & 0xff] ^
				F2[(ti0 >>> 16) & 0xff] ^ F3[(ti1 >>> 24) & 0xff] ^
				k[22];
		to3 = F1[(ti0 >>> 8) & 0xff] ^ F0[ti3 & 0xff] ^
				F2[(ti1 >>> 16) & 0xff] ^ F3[(ti2 >>> 24) & 0xff] ^
				k[23];
		ti0 = F1[(to1 >>> 8) & 0xff] ^ F0[to0 & 0xff] ^
				F2[(to2 >>> 16) & 0xff] ^ F3[(to3 >>> 24) & 0xff] ^
				k[24];
		ti1 = F1[(to2 >>> 8) & 0xff] ^ F0[to1 & 0xff] ^
				F2[(to3 >>> 16) & 0xff] ^ F3[(to0 >>> 24) & 0xff] ^
				k[25];
		ti2 = F1[(to3 >>> 8) & 0xff] ^ F0[to2 & 0xff] ^
				F2[(to0 >>> 16) & 0xff] ^ F3[(to1 >>> 24) & 0xff] ^
				k[26];
		ti3 = F1[(to0 >>> 8) & 0xff] ^ F0[to3 & 0xff] ^
				F2[(to1 >>> 16) & 0xff] ^ F3[(to2 >>> 24) & 0xff] ^
				k[27];
		to0 = F1[(ti1 >>> 8) & 0xff] ^ F0[ti0 & 0xff] ^
				F2[(ti2 >>> 16) & 0xff] ^ F3[(ti3 >>> 24) & 0xff] ^
				k[28];
		to1 = F1[(ti2 >>> 8) & 0xff] ^ F0[ti1 & 0xff] ^
				F2[(ti3 >>> 16) & 0xff] ^ F3[(ti0 >>> 24) & 0xff] ^
				k[29];
		to2 = F1[(ti3 >>> 8) & 0xff] ^ F0[ti2 & 0xff] ^
				F2[(ti0 >>> 16) & 0xff] ^ F3[(ti1 >>> 24) & 0xff] ^
				k[30];
		to3 = F1[(ti0 >>> 8) & 0xff] ^ F0[ti3 & 0xff] ^
				F2[(ti1 >>> 16) & 0xff] ^ F3[(ti2 >>> 24) & 0xff] ^
				k[31];
		ti0 = F1[(to1 >>> 8) & 0xff] ^ F0[to0 & 0xff] ^
				F2[(to2 >>> 16) & 0xff] ^ F3[(to3 >>> 24) & 0xff] ^
				k[32];
		ti1 = F1[(to2 >>> 8) & 0xff] ^ F0[to1 & 0xff] ^
				F2[(to3 >>> 16) & 0xff] ^ F3[(to0 >>> 24) & 0xff] ^
				k[33];
		ti2 = F1[(to3 >>> 8) & 0xff] ^ F0[to2 & 0xff] ^
				F2[(to0 >>> 16) & 0xff] ^ F3[(to1 >>> 24) & 0xff] ^
				k[34];
		ti3 = F1[(to0 >>> 8) & 0xff] ^ F0[to3 & 0xff] ^
				F2[(to1 >>> 16) & 0xff] ^ F3[(to2 >>> 24) & 0xff] ^
				k[35];
		to0 = F1[(ti1 >>> 8) & 0xff] ^ F0[ti0 & 0xff] ^
				F2[(ti2 >>> 16) & 0xff] ^ F3[(ti3 >>> 24) & 0xff] ^
				k[36];
		to1 = F1[(ti2 >>> 8) & 0xff] ^ F0[ti1 & 0xff] ^
				F2[(ti3 >>> 16) & 0xff] ^ F3[(ti0 >>> 24) & 0xff] ^
				k[37];
		to2 = F1[(ti3 >>> 8) & 0xff] ^ F0[ti2 & 0xff] ^
				F2[(ti0 >>> 16) & 0xff] ^ F3[(ti1 >>> 24) & 0xff] ^
				k[38];
		to3 = F1[(ti0 >>> 8) & 0xff] ^ F0[ti3 & 0xff] ^
				F2[(ti1 >>> 16) & 0xff] ^ F3[(ti2 >>> 24) & 0xff] ^
				k[39];
		ti0 = F1[(to1 >>> 8) & 0xff] ^ F0[to0 & 0xff] ^
				F2[(to2 >>> 16) & 0xff] ^ F3[(to3 >>> 24) & 0xff] ^
				k[40];
		ti1 = F1[(to2 >>> 8) & 0xff] ^ F0[to1 & 0xff] ^
				F2[(to3 >>> 16) & 0xff] ^ F3[(to0 >>> 24) & 0xff] ^
				k[41];
		ti2 = F1[(to3 >>> 8) & 0xff] ^ F0[to2 & 0xff] ^
				F2[(to0 >>> 16) & 0xff] ^ F3[(to1 >>> 24) & 0xff] ^
				k[42];
		ti3 = F1[(to0 >>> 8) & 0xff] ^ F0[to3 & 0xff] ^
				F2[(to1 >>> 16) & 0xff] ^ F3[(to2 >>> 24) & 0xff] ^
				k[43];
		to0 = F1[(ti1 >>> 8) & 0xff] ^ F0[ti0 & 0xff] ^
				F2[(ti2 >>> 16) & 0xff] ^ F3[(ti3 >>> 24) & 0xff] ^
				k[44];
		to1 = F1[(ti2 >>> 8) & 0xff] ^ F0[ti1 & 0xff] ^
				F2[(ti3 >>> 16) & 0xff] ^ F3[(ti0 >>> 24) & 0xff] ^
				k[45];
		to2 = F1[(ti3 >>> 8) & 0xff] ^ F0[ti2 & 0xff] ^
				F2[(ti0 >>> 16) & 0xff] ^ F3[(ti1 >>> 24) & 0xff] ^
				k[46];
		// The 11th table round ends here; with the whitening and final round that makes the 12
		// rounds of a 192-bit key.
		to3 = F1[(ti0 >>> 8) & 0xff] ^ F0[ti3 & 0xff] ^
				F2[(ti1 >>> 16) & 0xff] ^ F3[(ti2 >>> 24) & 0xff] ^
				k[47];

		/*
		 * apply last round through the final table and
		 * write the cipher state back to the output words:
		 */
		in0[0] = LF[(to3 >>> 24) & 0xff] << 24 ^ LF[(to1 >>> 8) & 0xff] << 8 ^
				LF[to0 & 0xff] ^ LF[(to2 >>> 16) & 0xff] << 16 ^
				k[48];
		// The final round uses LF, whose entries are shifted into byte position, so each entry
		// must fit in 8 bits. Otherwise its bits would spill into neighbouring bytes.
		in1[0] = LF[(to0 >>> 24) & 0xff] << 24 ^ LF[(to2 >>> 8) & 0xff] << 8 ^
				LF[to1 & 0xff] ^ LF[(to3 >>> 16) & 0xff] << 16 ^
				k[49];
		in2[0] = LF[(to1 >>> 24) & 0xff] << 24 ^ LF[(to3 >>> 8) & 0xff] << 8 ^
				LF[to2 & 0xff] ^ LF[(to0 >>> 16) & 0xff] << 16 ^
				k[50];
		// Same byte pattern as the three lines above, with the terms in a different order; XOR
		// order does not change the result.
		in3[0] = LF[to3 & 0xff] ^ LF[(to0 >>> 8) & 0xff] << 8 ^
				LF[(to1 >>> 16) & 0xff] << 16 ^ LF[(to2 >>> 24) & 0xff] << 24 ^
				k[51];
	}

}
