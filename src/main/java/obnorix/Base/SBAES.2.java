package obnorix.Base;

// AES round-key expansion routines for 128, 192 and 256-bit keys, the
// inverse-cipher key preparation, and the helpers that convert between
// byte blocks and 32-bit words.
public final class SBAES {

	//**************************************************************************

	static int[] Rcon;

	static int[] LastForwardTable; 
	
	//**************************************************************************

	public static final void expandKeyForEncryption128(byte[] key, int[] w) {
		// Key bytes are packed little-endian, so key[0] becomes the low byte of w[0]; every later
		// word and the buffer helpers use the same order.
		w[0] = (key[1] & 0xFF) << 8;
		w[0] |= (key[0] & 0xFF);
		w[0] |= ((key[2] & 0xFF) << 16);
		w[0] |= ((key[3] & 0xFF) << 24);

		w[1] = (key[5] & 0xFF) << 8;
		w[1] |= (key[4] & 0xFF);
		w[1] |= ((key[6] & 0xFF) << 16);
		w[1] |= ((key[7] & 0xFF) << 24);

		w[2] = (key[9] & 0xFF) << 8;
		w[2] |= (key[8] & 0xFF);
		w[2] |= ((key[10] & 0xFF) << 16);
		w[2] |= ((key[11] & 0xFF) << 24);

		w[3] = (key[13] & 0xFF) << 8;
		w[3] |= (key[12] & 0xFF);
		w[3] |= ((key[14] & 0xFF) << 16);
		w[3] |= ((key[15] & 0xFF) << 24);

		// w must hold at least 44 words. Ten passes write w[4] to w[43] and read Rcon[0] to
		// Rcon[9].
		int i = 0, rc = 1;
		do {
			int t = w[i + 3];
			// Rotating right by 8 in this little-endian layout moves byte 1 into the low position,
			// which is the word rotation of the key schedule.
			t = (t << 24) | (t >>> 8);
			// Each byte of t is looked up separately and its entry rotated into that byte's
			// position, so the four lookups XOR into one substituted word.
			t = LastForwardTable[t & 0xFF] 
					^ Integer.rotateLeft(LastForwardTable[(t >>> 8) & 0xFF], 8) 
					^ Integer.rotateLeft(LastForwardTable[(t >>> 16) & 0xFF], 16) 
					^ Integer.rotateLeft(LastForwardTable[(t >>> 24) & 0xFF], 24) 
					^ w[i] 
					^ Rcon[rc - 1];
			w[i + 4] = t;
			rc++;

			w[i + 5] = t ^ w[i + 1];
			w[i + 6] = w[i + 5] ^ w[i + 2];
			w[i + 7] = w[i + 6] ^ w[i + 3];			

			i += 4;
		} while (i < 40);
	}

	/**
	 * The passes run at i = 0, 6, ..., 42 and the last one writes w[53], so w needs at least 54
	 * words even though rounds use fewer. Rcon[0] to Rcon[7] are read.
	 */
	public static final void expandKeyForEncryption192(byte[] key, int[] w) {
		w[0] = (key[1] & 0xFF) << 8;
		w[0] |= (key[0] & 0xFF);
		w[0] |= ((key[2] & 0xFF) << 16);
		w[0] |= ((key[3] & 0xFF) << 24);

		w[1] = (key[5] & 0xFF) << 8;
		w[1] |= (key[4] & 0xFF);
		w[1] |= ((key[6] & 0xFF) << 16);
		w[1] |= ((key[7] & 0xFF) << 24);

		w[2] = (key[9] & 0xFF) << 8;
		w[2] |= (key[8] & 0xFF);
		w[2] |= ((key[10] & 0xFF) << 16);
		w[2] |= ((key[11] & 0xFF) << 24);

		w[3] = (key[13] & 0xFF) << 8;
		w[3] |= (key[12] & 0xFF);
		w[3] |= ((key[14] & 0xFF) << 16);
		w[3] |= ((key[15] & 0xFF) << 24);

		w[4] = (key[17] & 0xFF) << 8;
		w[4] |= (key[16] & 0xFF);
		w[4] |= ((key[18] & 0xFF) << 16);
		w[4] |= ((key[19] & 0xFF) << 24);

		w[5] = (key[21] & 0xFF) << 8;
		w[5] |= (key[20] & 0xFF);
		w[5] |= ((key[22] & 0xFF) << 16);
		w[5] |= ((key[23] & 0xFF) << 24);

		int i = 0, rc = 1;
		do {
			int t = w[i + 5];
			t = (t << 24) | (t >>> 8);
			t = LastForwardTable[t & 0xFF] 
					^ Integer.rotateLeft(LastForwardTable[(t >>> 8) & 0xFF], 8) 
					^ Integer.rotateLeft(LastForwardTable[(t >>> 16) & 0xFF], 16) 
					^ Integer.rotateLeft(LastForwardTable[(t >>> 24) & 0xFF], 24) 
					^ w[i] 
					^ Rcon[rc - 1];
			w[i + 6] = t;
			rc++;

			w[i + 7] = t ^ w[i + 1];
			w[i + 8] = w[i + 7] ^ w[i + 2];
			w[i + 9] = w[i + 8] ^ w[i + 3];
			w[i + 10] = w[i + 9] ^ w[i + 4];
			w[i + 11] = w[i + 10] ^ w[i + 5];

			i += 6;
		} while (i < 46);
	}

	/**
	 * The passes run at i = 0, 8, ..., 48 and the last one writes w[63], so w needs at least 64
	 * words. Rcon[0] to Rcon[6] are read.
	 */
	public static final void expandKeyForEncryption256(byte[] key, int[] w) {
		w[0] = (key[1] & 0xFF) << 8;
		w[0] |= (key[0] & 0xFF);
		w[0] |= ((key[2] & 0xFF) << 16);
		w[0] |= ((key[3] & 0xFF) << 24);

		w[1] = (key[5] & 0xFF) << 8;
		w[1] |= (key[4] & 0xFF);
		w[1] |= ((key[6] & 0xFF) << 16);
		w[1] |= ((key[7] & 0xFF) << 24);

		w[2] = (key[9] & 0xFF) << 8;
		w[2] |= (key[8] & 0xFF);
		w[2] |= ((key[10] & 0xFF) << 16);
		w[2] |= ((key[11] & 0xFF) << 24);

		w[3] = (key[13] & 0xFF) << 8;
		w[3] |= (key[12] & 0xFF);
		w[3] |= ((key[14] & 0xFF) << 16);
		w[3] |= ((key[15] & 0xFF) << 24);

		w[4] = (key[17] & 0xFF) << 8;
		w[4] |= (key[16] & 0xFF);
		w[4] |= ((key[18] & 0xFF) << 16);
		w[4] |= ((key[19] & 0xFF) << 24);

		w[5] = (key[21] & 0xFF) << 8;
		w[5] |= (key[20] & 0xFF);
		w[5] |= ((key[22] & 0xFF) << 16);
		w[5] |= ((key[23] & 0xFF) << 24);

		w[6] = (key[25] & 0xFF) << 8;
		w[6] |= (key[24] & 0xFF);
		w[6] |= ((key[26] & 0xFF) << 16);
		w[6] |= ((key[27] & 0xFF) << 24);

		w[7] = (key[29] & 0xFF) << 8;
		w[7] |= (key[28] & 0xFF);
		w[7] |= ((key[30] & 0xFF) << 16);
		w[7] |= ((key[31] & 0xFF) << 24);

		int i = 0, rc = 1, t;
		do {
			t = w[i + 7];
			t = (t << 24) | (t >>> 8);
			t = LastForwardTable[t & 0xFF] 
				^ Integer.rotateLeft(LastForwardTable[(t >>> 8) & 0xFF], 8) 
				^ Integer.rotateLeft(LastForwardTable[(t >>> 16) & 0xFF], 16) 
				^ Integer.rotateLeft(LastForwardTable[(t >>> 24) & 0xFF], 24) 
				^ w[i] 
				^ Rcon[rc - 1];
			w[i + 8] = t;
			rc++;

			w[i + 9] = t ^ w[i + 1];
			w[i + 10] = w[i + 9] ^ w[i + 2];
			w[i + 11] = w[i + 10] ^ w[i + 3];

			// The second half of each 8-word step substitutes w[i + 11] without rotation and
			// without Rcon.
			t = LastForwardTable[w[i + 11] & 0xFF] 
				^ Integer.rotateLeft(LastForwardTable[(w[i + 11] >>> 8) & 0xFF], 8) 
				^ Integer.rotateLeft(LastForwardTable[(w[i + 11] >>> 16) & 0xFF], 16) 
				^ Integer.rotateLeft(LastForwardTable[(w[i + 11] >>> 24) & 0xFF], 24) 
				^ w[i + 4];

			w[i + 12] = t;
			w[i + 13] = t ^ w[i + 5];
			w[i + 14] = w[i + 13] ^ w[i + 6];
			w[i + 15] = w[i + 14] ^ w[i + 7];

			i += 8;
		} while (i < 52);
	}
	
	//**************************************************************************

	// Applies InvMixColumns to every word of round keys 1 .. Nr-1.
	public static final void expandKeyForDecryption128(int[] w) {
		// The pre-increment test runs the body for i = 1 .. 9, which leaves the first and last
		// round keys unchanged, as the inverse cipher needs.
		for (int i = 0, t; i++ < 10 - 1;) {
			for (int j = i << 2; j < (i << 2) + 4; j++) {
				t = w[j];
				int m = t & 0x80808080;
				// This doubles four packed bytes at once. m - (m >>> 7) turns each set top bit
				// into 0x7F, and the mask leaves 0x1B in exactly those bytes. For example, byte
				// 0x80 gives 0x00 ^ 0x1B = 0x1B, and byte 0x57 gives 0xAE.
				int t2 = ((m - (m >>> 7)) & 0x1B1B1B1B) ^ ((t & 0x7F7F7F7F) << 1);
				m = t2 & 0x80808080;
				int t4 = ((m - (m >>> 7)) & 0x1B1B1B1B) ^ ((t2 & 0x7F7F7F7F) << 1);
				m = t4 & 0x80808080;
				int t8 = ((m - (m >>> 7)) & 0x1B1B1B1B) ^ ((t4 & 0x7F7F7F7F) << 1);

				// t8 ^ t4 ^ t2 is 14·t, and t9, t11 and t13 are 9·t, 11·t and 13·t. The rotations
				// place each product in the byte position the inverse column mix needs.
				int t9 = t ^ t8;
				int t11 = t2 ^ t9;
				int t13 = t4 ^ t9;
				w[j] = ((t9 << 8) | (t9 >>> 24)) ^ t2 ^ t4 ^ t8
						^ ((t11 << 24) | (t11 >>> 8)) ^ ((t13 << 16) | (t13 >>> 16));
			}
		}
	}

	public static final void expandKeyForDecryption192(int[] w) {
		// The body runs for i = 1 .. 11.
		for (int i = 0, t; i++ < 12 - 1;) {
			for (int j = i << 2; j < (i << 2) + 4; j++) {
				t = w[j];
				int m = t & 0x80808080;
				int t2 = ((m - (m >>> 7)) & 0x1B1B1B1B) ^ ((t & 0x7F7F7F7F) << 1);
				m = t2 & 0x80808080;
				int t4 = ((m - (m >>> 7)) & 0x1B1B1B1B) ^ ((t2 & 0x7F7F7F7F) << 1);
				m = t4 & 0x80808080;
				int t8 = ((m - (m >>> 7)) & 0x1B1B1B1B) ^ ((t4 & 0x7F7F7F7F) << 1);

				int t9 = t ^ t8;
				int t11 = t2 ^ t9;
				int t13 = t4 ^ t9;
				w[j] = ((t9 << 8) | (t9 >>> 24)) ^ t2 ^ t4 ^ t8
						^ ((t11 << 24) | (t11 >>> 8)) ^ ((t13 << 16) | (t13 >>> 16));
			}
		}
	}

	public static final void expandKeyForDecryption256(int[] w) {
		// The body runs for i = 1 .. 13.
		for (int i = 0, t; i++ < 14 - 1;) {
			for (int j = i << 2; j < (i << 2) + 4; j++) {
				t = w[j];
				int m = t & 0x80808080;
				int t2 = ((m - (m >>> 7)) & 0x1B1B1B1B) ^ ((t & 0x7F7F7F7F) << 1);
				m = t2 & 0x80808080;
				int t4 = ((m - (m >>> 7)) & 0x1B1B1B1B) ^ ((t2 & 0x7F7F7F7F) << 1);
				m = t4 & 0x80808080;
				int t8 = ((m - (m >>> 7)) & 0x1B1B1B1B) ^ ((t4 & 0x7F7F7F7F) << 1);

				int t9 = t ^ t8;
				int t11 = t2 ^ t9;
				int t13 = t4 ^ t9;
				w[j] = ((t9 << 8) | (t9 >>> 24)) ^ t2 ^ t4 ^ t8
						^ ((t11 << 24) | (t11 >>> 8)) ^ ((t13 << 16) | (t13 >>> 16));
			}
		}
	}
	
	//**************************************************************************

	static final void aesBufferToUInts(byte[] buf, int[] w0, int[] w1, int[] w2, int[] w3) {
		w0[0] = 0;
		w1[0] = 0;
		w2[0] = 0;
		w3[0] = 0;

		// buf must hold at least 16 bytes. Each output goes into element 0 of a one-element array,
		// which acts as an out parameter.
		w0[0] = (buf[0] & 0xFF) | (buf[1] & 0xFF) << 8 | (buf[2] & 0xFF) << 16 | (buf[3] & 0xFF) << 24;
		w1[0] = (buf[4] & 0xFF) | (buf[5] & 0xFF) << 8 | (buf[6] & 0xFF) << 16 | (buf[7] & 0xFF) << 24;
		w2[0] = (buf[8] & 0xFF) | (buf[9] & 0xFF) << 8 | (buf[10] & 0xFF) << 16 | (buf[11] & 0xFF) << 24;
		w3[0] = (buf[12] & 0xFF) | (buf[13] & 0xFF) << 8 | (buf[14] & 0xFF) << 16 | (buf[15] & 0xFF) << 24;
	}

	static final void uIntsToAesBuffer(int[] w0, int[] w1, int[] w2, int[] w3, byte[] buf) {
		// This reverses aesBufferToUInts, writing each word low byte first.
		buf[0] = (byte)(w0[0] & 0xFF);
		buf[1] = (byte)((w0[0] >>> 8) & 0xFF);
		buf[2] = (byte)((w0[0] >>> 16) & 0xFF);
		buf[3] = (byte)((w0[0] >>> 24) & 0xFF);

		buf[4] = (byte)(w1[0] & 0xFF);
		buf[5] = (byte)((w1[0] >>> 8) & 0xFF);
		buf[6] = (byte)((w1[0] >>> 16) & 0xFF);
		buf[7] = (byte)((w1[0] >>> 24) & 0xFF);

		buf[8] = (byte)(w2[0] & 0xFF);
		buf[9] = (byte)((w2[0] >>> 8) & 0xFF);
		buf[10] = (byte)((w2[0] >>> 16) & 0xFF);
		buf[11] = (byte)((w2[0] >>> 24) & 0xFF);

		buf[12] = (byte)(w3[0] & 0xFF);
		buf[13] = (byte)((w3[0] >>> 8) & 0xFF);
		buf[14] = (byte)((w3[0] >>> 16) & 0xFF);
		buf[15] = (byte)((w3[0] >>> 24) & 0xFF);
	}
}
