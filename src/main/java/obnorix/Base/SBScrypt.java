/*
 * Derives a key with scrypt. A single PBKDF2 iteration expands the password and salt into p blocks
 * of 128*r bytes. scryptROMix mixes each block through a table of N states, and a second PBKDF2
 * pass uses the concatenated mixed blocks as salt to produce the output. scryptROMix builds its
 * table with repeated scryptBlockMix calls, and scryptBlockMix chains salsa20_word_specification
 * over 16-word sub-blocks. The table V0 and the scratch arrays XY and v are allocated once and
 * reused for every block, then handed to releaseArray in the finally block.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

/**
  Class with Scrypt utilities
*/
public final class SBScrypt
{
	/**
	 * Runs the Salsa20 core on 16 words. The loop makes four passes, each a column round then a
	 * row round, so eight rounds in all, and the output is each input word added to its scrambled
	 * copy.
	 */
	static final void salsa20_word_specification(int[] inArr, int[] outArr)
	{
		// Working on a local copy lets callers pass the same array as input and output, as
		// scryptBlockMix does, because each output word reads its own input word before
		// overwriting it.
		int[] x = new int [16];
		ScryptVars v = new ScryptVars();
		int j, i;

		for(j = 0; j <= 15; j++)
			x[j] = inArr[j];

		for(i = 8; i >= 2; i-=2)
		{
			x[4]  ^= SBScrypt.rotateLeft(v, x[0]+x[12], 7);
			x[8]  ^= SBScrypt.rotateLeft(v, x[4]+x[0],  9);
			x[12] ^= SBScrypt.rotateLeft(v, x[8]+x[4], 13);
			x[0]  ^= SBScrypt.rotateLeft(v, x[12]+x[8], 18);

			x[9]  ^= SBScrypt.rotateLeft(v, x[5]+x[1], 7);
			x[13] ^= SBScrypt.rotateLeft(v, x[9]+x[5], 9);
			x[1]  ^= SBScrypt.rotateLeft(v, x[13]+x[9], 13);
			x[5]  ^= SBScrypt.rotateLeft(v, x[1]+x[13], 18);

			x[14] ^= SBScrypt.rotateLeft(v, x[10]+x[6], 7);
			x[2]  ^= SBScrypt.rotateLeft(v, x[14]+x[10], 9);
			x[6]  ^= SBScrypt.rotateLeft(v, x[2]+x[14], 13);
			x[10] ^= SBScrypt.rotateLeft(v, x[6]+x[2], 18);

			x[3]  ^= SBScrypt.rotateLeft(v, x[15]+x[11], 7);
			x[7]  ^= SBScrypt.rotateLeft(v, x[3]+x[15], 9);
			x[11] ^= SBScrypt.rotateLeft(v, x[7]+x[3], 13);
			x[15] ^= SBScrypt.rotateLeft(v, x[11]+x[7], 18);

			x[1]  ^= SBScrypt.rotateLeft(v, x[0]+x[3], 7);
			x[2]  ^= SBScrypt.rotateLeft(v, x[1]+x[0], 9);
			x[3]  ^= SBScrypt.rotateLeft(v, x[2]+x[1], 13);
			x[0]  ^= SBScrypt.rotateLeft(v, x[3]+x[2], 18);

			x[6]  ^= SBScrypt.rotateLeft(v, x[5]+x[4], 7);
			x[7]  ^= SBScrypt.rotateLeft(v, x[6]+x[5], 9);
			x[4]  ^= SBScrypt.rotateLeft(v, x[7]+x[6], 13);
			x[5]  ^= SBScrypt.rotateLeft(v, x[4]+x[7], 18);

			x[11] ^= SBScrypt.rotateLeft(v, x[10]+x[9], 7);
			x[8]  ^= SBScrypt.rotateLeft(v, x[11]+x[10], 9);
			x[9]  ^= SBScrypt.rotateLeft(v, x[8]+x[11], 13);
			x[10] ^= SBScrypt.rotateLeft(v, x[9]+x[8], 18);

			x[12] ^= SBScrypt.rotateLeft(v, x[15]+x[14], 7);
			x[13] ^= SBScrypt.rotateLeft(v, x[12]+x[15], 9);
			x[14] ^= SBScrypt.rotateLeft(v, x[13]+x[12], 13);
			x[15] ^= SBScrypt.rotateLeft(v, x[14]+x[13], 18);
		}
		for(j = 0; j <= 15; j++)
			outArr[j] = inArr[j] + x[j];
	}

	/**
	 * Mixes 2*r blocks of 16 words from inArr[0] into outArr[0]. The two arrays must be distinct,
	 * since a write can land on a block that a later step still reads.
	 */
	static final void scryptBlockMix(int[][] inArr, int r, int[][] outArr)
	{
		int[] x = new int [16];
		int i, j;
		int[][] X;
		int[][] Y;

		X = inArr;
		Y = outArr;

		// start with the last 64-byte block of the input
		for(j = 0; j <= 15; j++)
			x[j] = X[0][((2*r)-1)*16+j];

		if ((2*r -1) >= 0)
			for(i = 0; i <= 2*r -1; i++)
			{
				for(j = 0; j <= 15; j++)
					x[j] ^= X[0][i * 16 + j];

				salsa20_word_specification(x, x);

				// even blocks go to the first half of the output, odd ones to the second
				for(j = 0; j <= 15; j++)
					Y[0][(i / 2 + (i & 1) * r)*16+j] = x[j];
			}
	}

	/**
	 * Turns B[0] into the N-row table V, walks the table in data-dependent order, and writes the
	 * resulting state back into B[0].
	 */
	static final void scryptROMix(byte[][] B, int r, int N, int[][] V, int[][] X, int[][] Y)
	{
		int i, j, k;

		// B[0] holds 128*r bytes, which are read as 32*r little-endian words into the first row.
		for(k = 0; k <= (32 * r)-1; k++)
			V[0][k] = SBBufferUtils.getDWordFromByteArrayLE(B[0], 4*k);

		// Each row is the block mix of the row before it, so the rows must be built in order.
		for(i = 0; i <= N-2; i++)
		{
			int[][] _v1 = new int[1][];
			int[][] _v2 = new int[1][];

			_v1[0] = V[i];
			_v2[0] = V[i+1];
			scryptBlockMix(_v1, r, _v2);
			V[i] = _v1[0];
			V[i+1] = _v2[0];
		}

		int[][] _v3 = new int[1][];
		int[][] _v4 = new int[1][];

		_v3[0] = V[N-1];
		_v4[0] = X[0];
		scryptBlockMix(_v3, r, _v4);
		V[N-1] = _v3[0];
		X[0] = _v4[0];

		if ((N-1) >= 0)
			for(i = 0; i <= N-1; i++)
			{
				// Takes the first word of the last 16-word block of X. Masking with N-1 acts as
				// modulo only because N is a power of two; with N = 16, the word 0x1234 gives row
				// 4.
				j = X[0][(2 * r -1)*16] & (N-1);

				for(k = 0; k <= (32 * r)-1; k++)
					Y[0][k] = V[j][k] ^ X[0][k];

				int[][] _v5 = new int[1][];
				int[][] _v6 = new int[1][];

				_v5[0] = Y[0];
				_v6[0] = X[0];
				scryptBlockMix(_v5, r, _v6);
				Y[0] = _v5[0];
				X[0] = _v6[0];
			}
		for(k = 0; k <= (32* r)-1; k++)
			SBBufferUtils.writeDWordToByteArrayLE(X[0][k], B[0], 4*k);
	}


	/**
	  Generates array of bytes from data specified using scrypt algorithm.
	    @param P password/passphrase
	    @param S salt
	    @param N CPU/Memory cost parameter (must be >1 and power of 2)
	    @param r "block size" --  size of block to use
	    @param p "mix count" --  count of blocks to mix
	    @param dkLen derived key length requested
	    @return the scrypt value calculated.
	*/
	public static final byte[] scrypt(String P, byte[] S, long N, long r, long p, int dkLen)
	{
		byte[] result = null;
		byte[] B;
		byte[][] B0;
		int[][] V0;
		int[] XY;
		int[] v;
		int i;
		TElPKCS5PBE pbe;

		pbe = null;
		B0 = new byte[0][];
		V0 = new int[0][];
		XY = new int[0];
		v = new int[0];

		try
		{
			// some basic checks
			if (r == 0 || p == 0 || Long.compareUnsigned(N, 2L) < 0 || ((N & (N-1))!=0) )
				throw new EElBasicCryptoError("r,p must be non zero, N >= 2 and a power of 2");

			// 2^30 div r must not be less than p
			if (Long.compareUnsigned(system.fpc_div_qword(r, 1073741824L), p) < 0)
				throw new EElBasicCryptoError("Invalid block size parameter r");

			// N must stay below 2^(16*r)
			if (
				(Long.compareUnsigned((r << 4), 63L) <= 0) && (Long.compareUnsigned((1L << (int)(r << 4)), N) <= 0)
			)
				throw new EElBasicCryptoError("Invalid CPU/Memory cost parameter N");

			// allocate buffers
			B0 = new byte[(int)(p)][(int)(r << 7)];
			// Each of the N rows holds 32*r ints (128*r bytes), so N sets the memory cost.
			V0 = new int[(int)(N)][(int)(r << 7) >>> 2];
			XY = new int[(int)(r << 7) >>> 2];
			v = new int[(int)(r << 7) >>> 2];

			// converting password and salt; applying PBKDF2
			pbe = new TElPKCS5PBE(28679, 0x7303, true);

			pbe.setPseudoRandomFunction(0x7303);

			pbe.setSalt(S);

			pbe.setIterationCount(1);

			// Requests p*128*r bytes; the length argument is that byte count shifted left by 3, as
			// is dkLen later.
			B = pbe.deriveKey(P, (int)(((r << 7) & 0xffffffffL) * p << 3));

			if ((p - ((Long)(1L))) >= 0)
				for(i = 0; i <= p - ((Long)(1L)); i++)
					SBBufferUtils.sbMove(B, i * (int)(r << 7), B0[i], 0, (int)(r << 7));

			byte[][] _B = new byte[1][];
			_B[0] = B;
			SBUtils.releaseArray(_B);
			B = _B[0];


			if ((p - ((Long)(1L))) >= 0)
				for(i = 0; i <= p - ((Long)(1L)); i++)
				{
					byte[][] _b0 = new byte[1][];
					int[][] _xy = new int[1][];
					int[][] _v = new int[1][];

					_b0[0] = B0[i];
					_xy[0] = XY;
					_v[0] = v;
					// V0, XY and v are shared across blocks; each call writes every word before
					// reading it, so nothing carries over from one block to the next.
					scryptROMix(_b0, (int)(r), (int)(N), V0, _xy, _v);
					B0[i] = _b0[0];
					XY = _xy[0];
					v = _v[0];
				}


			// The salt is reset, then the mixed blocks are appended in order from B0[0] to
			// B0[p-1].
			pbe.setSalt(null);
			if ((p - ((Long)(1L))) >= 0)
				for(i = 0; i <= p - ((Long)(1L)); i++)
					pbe.setSalt(SBBufferUtils.sbConcatArrays(pbe.getSalt(), B0[i]));

			// deriving the final key through PBKDF2 with the mixed blocks as salt
			result = pbe.deriveKey(P, dkLen << 3);
		}
		finally
		{
			Object[] _pbe = { pbe };
			SBUtils.freeAndNil(_pbe);
			pbe = (TElPKCS5PBE)_pbe[0];

			byte[][][] _B0 = new byte[1][][];
			_B0[0] = B0;
			SBUtils.releaseArray(_B0);
			B0 = _B0[0];

			// If a check throws before allocation, V0 is still empty, so the row loop is skipped.
			if (V0.length != 0)
				for(i = 0; i <= (int)(N - 1); i++)
				{
					int[][] _row = new int[1][];
					_row[0] = V0[i];
					SBUtils.releaseArray(_row, 0);
					V0[i] = _row[0];
				}

			int[][] _XY = new int[1][];
			_XY[0] = XY;
			SBUtils.releaseArray(_XY, 0);
			XY = _XY[0];

			int[][] _v = new int[1][];
			_v[0] = v;
			SBUtils.releaseArray(_v, 0);
			v = _v[0];
		}

		return result;
	}

	public static final int rotateLeft(ScryptVars v, int P1, int P2)
	{
		return P1 << P2 | P1 >>> (32 - P2);
	}

}
