package obnorix.Base;

import org.freepascal.rtl.system;

// Sets up the AES buffer size and the lookup tables used by the cipher, filling each table at class load time.
public final class SBAES
{
  public static final byte TAESBufferSize = 16;
  
  static int[] Rcon;
  static int[] LastForwardTable;
	/**
	 * Round lookup tables. F0..F3 each map one state byte to a full 32-bit column
	 * contribution of a regular round, so that a round is four table lookups per column
	 * combined with XOR. LF holds the byte values used by the final round, which has no
	 * column mixing.
	 */
	// forward round lookup tables
    /**
     * Round tables indexed by one byte: every lookup masks with 0xFF, so each must hold at least
     * 256 entries and be filled before any call, or indexing fails.
     */
  static int[] F0;
	/**
	 * Inverse round tables indexed by one byte (0..255); each call reads them without a null
	 * check, so they must be filled before either decrypt method runs.
	 */
   // Inverse lookup tables
  static int[] FInv0;
	/**
	 * F1..F3 are indexed by the byte at shift 8, 16 and 24, so each needs 256 entries.
	 */
  static int[] F1;
  static int[] FInv1;
  static int[] F2;
  static int[] FInv2;
  static int[] F3;
  static int[] FInv3;
	// final round lookup table
  static int[] LF;
	/**
	 * Last-round table: each entry is used as a single byte value and shifted into place, so only
	 * its low 8 bits may be set or the shifted values would overlap.
	 */
  static int[] LFInv;
  
  static
  {
    Rcon = new int[30];
    LastForwardTable = new int[256];
    F0 = new int[256];
    FInv0 = new int[256];
    F1 = new int[256];
    FInv1 = new int[256];
    F2 = new int[256];
    FInv2 = new int[256];
    F3 = new int[256];
    FInv3 = new int[256];
    LF = new int[256];
    LFInv = new int[256];
    system.fpc_tcon_cardinal_array_from_string("",Rcon, 0, 30);
    system.fpc_tcon_cardinal_array_from_string("",LastForwardTable, 0, 256);
    system.fpc_tcon_cardinal_array_from_string("",F0, 0, 256);
    system.fpc_tcon_cardinal_array_from_string("",FInv0, 0, 256);
    system.fpc_tcon_cardinal_array_from_string("",F1, 0, 256);
    system.fpc_tcon_cardinal_array_from_string("",FInv1, 0, 256);
    system.fpc_tcon_cardinal_array_from_string("",F2, 0, 256);
    system.fpc_tcon_cardinal_array_from_string("",FInv2, 0, 256);
    system.fpc_tcon_cardinal_array_from_string("",F3, 0, 256);
    system.fpc_tcon_cardinal_array_from_string("",FInv3, 0, 256);
    system.fpc_tcon_cardinal_array_from_string("",LF, 0, 256);
    system.fpc_tcon_cardinal_array_from_string("",LFInv, 0, 256);
  }

	// AES round-key expansion routines for 128, 192 and 256-bit keys, the
	// inverse-cipher key preparation, and the helpers that convert between
	// byte blocks and 32-bit words.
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

	/**
	 * Advanced Encryption Standard Engine (FIPS-197).
	 */
	/**
	 * Encrypts the source buffer with given pre-prepared key, storing result in 
	 * the destination buffer.
	 * @param src The source to encrypt the block at.
	 * @param keys The key in prepared form.
	 * @param dst The destination to put the encrypted block at.
	 */
    public static final void encrypt128(byte[] src, int[] keys, byte[] dst) 
    {
        // One-element arrays act as in/out cells, because the int overload writes its result back
        // through them.
        int[] c0 = new int[1],
              c1 = new int[1],
        	  c2 = new int[1],
        	  c3 = new int[1];
    	
    	//toInts
        aesBufferToUInts(src, c0, c1, c2, c3);
        		
    	// The state is encrypted in place in c0..c3. src is only read before this call and dst is
    	// only written after it, so passing the same array as src and dst still gives the right
    	// result.
    	encrypt128(c0, c1, c2, c3, keys);
    	
    	//fromInts
    	uIntsToAesBuffer(c0, c1, c2, c3, dst);
    }

	/**
	 * Encrypts the source buffer with given pre-prepared key, storing result in 
	 * the destination buffer.
	 * @param src The source to encrypt the block at.
	 * @param keys The key in prepared form.
	 * @param dst The destination to put the encrypted block at.
	 */
    public static final void encrypt192(byte[] src, int[] keys, byte[] dst) 
    {
        // Same in/out cells as in encrypt128.
        int[] c0 = new int[1],
              c1 = new int[1],
        	  c2 = new int[1],
        	  c3 = new int[1];
    	
    	//toInts
        aesBufferToUInts(src, c0, c1, c2, c3);
        		
    	encrypt192(c0, c1, c2, c3, keys);

    	//fromInts
    	uIntsToAesBuffer(c0, c1, c2, c3, dst);
    }

	/**
	 * Encrypts the source buffer with given pre-prepared key, storing result in 
	 * the destination buffer.
	 * @param src The source to encrypt the block at.
	 * @param keys The key in prepared form.
	 * @param dst The destination to put the encrypted block at.
	 */
    public static final void encrypt256(byte[] src, int[] keys, byte[] dst) 
    {
        // Same in/out cells as in encrypt128.
        int[] c0 = new int[1],
              c1 = new int[1],
        	  c2 = new int[1],
        	  c3 = new int[1];
    	
        //toInts
        aesBufferToUInts(src, c0, c1, c2, c3);
        
    	encrypt256(c0, c1, c2, c3, keys);

    	//fromInts
    	uIntsToAesBuffer(c0, c1, c2, c3, dst);
    }

	/**
	 * Decrypts the source buffer with given pre-prepared key, storing result in 
	 * the destination buffer.
	 * @param src The source to decrypt the block at.
	 * @param keys The key in prepared form.
	 * @param dst The destination to put the decrypted block at.
	 */
    public static final void decrypt128(byte[] src, int[] keys, byte[] dst) 
    {
        // Same in/out cells as in encrypt128.
        int[] c0 = new int[1],
              c1 = new int[1],
        	  c2 = new int[1],
        	  c3 = new int[1];
    	
        //toInts
        aesBufferToUInts(src, c0, c1, c2, c3);
        
    	// The keys must be the decryption-prepared form expected by decrypt128. Decrypting with
    	// the encryption schedule gives wrong output without any error.
    	decrypt128(c0, c1, c2, c3, keys);

    	//fromInts
    	uIntsToAesBuffer(c0, c1, c2, c3, dst);
    }

	/**
	 * Decrypts the source buffer with given pre-prepared key, storing result in 
	 * the destination buffer.
	 * @param src The source to decrypt the block at.
	 * @param keys The key in prepared form.
	 * @param dst The destination to put the decrypted block at.
	 */
    public static final void decrypt192(byte[] src, int[] keys, byte[] dst) 
    {
        int[] c0 = new int[1],
              c1 = new int[1],
        	  c2 = new int[1],
        	  c3 = new int[1];
    	
        //toInts
        aesBufferToUInts(src, c0, c1, c2, c3);
        
    	decrypt192(c0, c1, c2, c3, keys);

    	//fromInts
    	uIntsToAesBuffer(c0, c1, c2, c3, dst);
    }

	/**
	 * Decrypts the source buffer with given pre-prepared key, storing result in 
	 * the destination buffer.
	 * @param src The source to decrypt the block at.
	 * @param keys The key in prepared form.
	 * @param dst The destination to put the decrypted block at.
	 */
    public static final void decrypt256(byte[] src, int[] keys, byte[] dst) 
    {
        int[] c0 = new int[1],
              c1 = new int[1],
        	  c2 = new int[1],
        	  c3 = new int[1];
    	
        //toInts
        aesBufferToUInts(src, c0, c1, c2, c3);
        
    	decrypt256(c0, c1, c2, c3, keys);

    	//fromInts
    	uIntsToAesBuffer(c0, c1, c2, c3, dst);
    }

	/**
	 * Encrypts one block held as four state words in place with given pre-prepared key.
	 * @param c0 State word 0, replaced by the encrypted word.
	 * @param c1 State word 1, replaced by the encrypted word.
	 * @param c2 State word 2, replaced by the encrypted word.
	 * @param c3 State word 3, replaced by the encrypted word.
	 * @param keys The key in prepared form.
	 */
	public static final void encrypt128(int[] c0, int[] c1, int[] c2, int[] c3, int[] keys)
	{
        //key in
		int c0st = c0[0] ^ keys[0], 
			c1st = c1[0] ^ keys[1], 
			c2st = c2[0] ^ keys[2], 
			c3st = c3[0] ^ keys[3];

        //compute next tentative state 0
    	int t0st = F1[(c1st >>> 8) & 0xFF] ^ F0[c0st & 0xFF] ^ 
    			   F2[(c2st >>> 16) & 0xFF] ^ F3[(c3st >>> 24) & 0xFF];
    	// The whitening key words are keys[0..3] and the first round key words are keys[4..7]. The
    	// loop below relies on this fixed offset.
    	t0st = t0st ^ keys[4];

        //compute next tentative state 1
    	int t1st = F1[(c2st >>> 8) & 0xFF] ^ F0[c1st & 0xFF] ^ 
				   F2[(c3st >>> 16) & 0xFF] ^ F3[(c0st >>> 24) & 0xFF];
    	t1st = t1st ^ keys[5];

        //compute next tentative state 2
    	int t2st = F1[(c3st >>> 8) & 0xFF] ^ F0[c2st & 0xFF] ^ 
				   F2[(c0st >>> 16) & 0xFF] ^ F3[(c1st >>> 24) & 0xFF];
    	t2st = t2st ^ keys[6];

        //compute next tentative state 3
    	int t3st = F1[(c0st >>> 8) & 0xFF] ^ F0[c3st & 0xFF] ^ 
				   F2[(c1st >>> 16) & 0xFF] ^ F3[(c2st >>> 24) & 0xFF];
    	t3st = t3st ^ keys[7];

    	//perform 8 more full rounds, two per pass
    	int kIndex = 7;
    	// Four passes of two rounds each give rounds 2 to 9; with the round above and the final
    	// round below that makes the 10 rounds of AES-128. kIndex starts at 7 and is
    	// pre-incremented, so the first word read is keys[8] and the final round ends on keys[43].
    	// keys must therefore hold at least 44 words, or an ArrayIndexOutOfBoundsException is
    	// thrown.
    	int dvaKeys = 4;
    	
    	for (int i = 0; i < dvaKeys; i++) 
    	{
    		// Each new word takes its low byte from the same column, then bytes 1, 2 and 3 from
    		// the next three columns in turn, so the rotation across columns must stay as it is.
    		// Writing into c*st while reading t*st, then the reverse, lets two rounds run without
    		// copying the state.
    		c0st = F1[(t1st >>> 8) & 0xFF] ^ F0[t0st & 0xFF] ^ 
				   F2[(t2st >>> 16) & 0xFF] ^ F3[(t3st >>> 24) & 0xFF] ^ keys[++kIndex];
        	c1st = F1[(t2st >>> 8) & 0xFF] ^ F0[t1st & 0xFF] ^ 
				   F2[(t3st >>> 16) & 0xFF] ^ F3[(t0st >>> 24) & 0xFF] ^ keys[++kIndex];
        	c2st = F1[(t3st >>> 8) & 0xFF] ^ F0[t2st & 0xFF] ^ 
				   F2[(t0st >>> 16) & 0xFF] ^ F3[(t1st >>> 24) & 0xFF] ^ keys[++kIndex];
        	c3st = F1[(t0st >>> 8) & 0xFF] ^ F0[t3st & 0xFF] ^ 
				   F2[(t1st >>> 16) & 0xFF] ^ F3[(t2st >>> 24) & 0xFF] ^ keys[++kIndex];

    		// Second round of the pass uses the words just computed from t*st. kIndex advances by
    		// 8 per pass: 8..15, 16..23, 24..31, 32..39.
    		t0st = F1[(c1st >>> 8) & 0xFF] ^ F0[c0st & 0xFF] ^ 
				   F2[(c2st >>> 16) & 0xFF] ^ F3[(c3st >>> 24) & 0xFF] ^ keys[++kIndex];
        	t1st = F1[(c2st >>> 8) & 0xFF] ^ F0[c1st & 0xFF] ^ 
				   F2[(c3st >>> 16) & 0xFF] ^ F3[(c0st >>> 24) & 0xFF] ^ keys[++kIndex];
        	t2st = F1[(c3st >>> 8) & 0xFF] ^ F0[c2st & 0xFF] ^ 
				   F2[(c0st >>> 16) & 0xFF] ^ F3[(c1st >>> 24) & 0xFF] ^ keys[++kIndex];
        	t3st = F1[(c0st >>> 8) & 0xFF] ^ F0[c3st & 0xFF] ^ 
				   F2[(c1st >>> 16) & 0xFF] ^ F3[(c2st >>> 24) & 0xFF] ^ keys[++kIndex];
    	}

    	//perform final round (different since last round is not followed by mixing)
		c0st = LF[(t1st >>> 8) & 0xFF] << 8 ^ LF[t0st & 0xFF] ^ 
			   LF[(t2st >>> 16) & 0xFF] << 16 ^ LF[(t3st >>> 24) & 0xFF] << 24 ^ keys[++kIndex]; 
		// In Java, << binds tighter than ^, so each LF byte is moved into its lane before the XOR.
		// LF entries must fit in 8 bits, or they spill into the neighbouring bytes.
		c1st = LF[(t2st >>> 8) & 0xFF] << 8 ^ LF[t1st & 0xFF] ^ 
			   LF[(t3st >>> 16) & 0xFF] << 16 ^ LF[(t0st >>> 24) & 0xFF] << 24 ^ keys[++kIndex]; 
		c2st = LF[(t3st >>> 8) & 0xFF] << 8 ^ LF[t2st & 0xFF] ^ 
			   LF[(t0st >>> 16) & 0xFF] << 16 ^ LF[(t1st >>> 24) & 0xFF] << 24 ^ keys[++kIndex]; 
		c3st = LF[(t0st >>> 8) & 0xFF] << 8 ^ LF[t3st & 0xFF] ^ 
			   LF[(t1st >>> 16) & 0xFF] << 16 ^ LF[(t2st >>> 24) & 0xFF] << 24 ^ keys[++kIndex]; 

	    //assign to return
	    c0[0] = c0st;
	    // The results are only written back once all four words are computed, so the caller's
	    // cells keep their input until the block is done.
	    c1[0] = c1st;
	    c2[0] = c2st;
	    c3[0] = c3st;
	}

	/**
	 * Table-driven AES block encryption; the F0..F3 and LF tables must be filled before any call,
	 * since this class never assigns them.
	 */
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

    /*
     * Encrypts one block, held as four words, in place with a 256-bit expanded key
     * (initial key addition, 13 full rounds and a final round).
     */
    public static final void encrypt256(
        int[] c0,
        int[] c1,
        int[] c2,
        int[] c3,
        int[] w)
    {
        // Each block word sits in element 0 of its own array and is overwritten with the result at
        // the end, so the caller reads the output from the same arrays it passed in.
        int ck0 = c0[0] ^ w[0];
        int ck1 = c1[0] ^ w[1];
        int ck2 = c2[0] ^ w[2];
        int ck3 = c3[0] ^ w[3];

        // Each output word takes byte 0 from its own column, byte 1 from the next, byte 2 from the
        // one after and byte 3 from the one three along, e.g. t1 draws from ck1, ck2, ck3, ck0;
        // keeping this rotation identical in every round is what makes the shift of rows
        // consistent.
        int t0 = F0[ck0 & 0xFF] ^ F1[(ck1 >>> 8) & 0xFF] ^
                F2[(ck2 >>> 16) & 0xFF] ^ F3[(ck3 >>> 24) & 0xFF] ^ w[4];
        int t1 = F0[ck1 & 0xFF] ^ F1[(ck2 >>> 8) & 0xFF] ^
                F2[(ck3 >>> 16) & 0xFF] ^ F3[(ck0 >>> 24) & 0xFF] ^ w[5];
        int t2 = F0[ck2 & 0xFF] ^ F1[(ck3 >>> 8) & 0xFF] ^
                F2[(ck0 >>> 16) & 0xFF] ^ F3[(ck1 >>> 24) & 0xFF] ^ w[6];
        int t3 = F0[ck3 & 0xFF] ^ F1[(ck0 >>> 8) & 0xFF] ^
                F2[(ck1 >>> 16) & 0xFF] ^ F3[(ck2 >>> 24) & 0xFF] ^ w[7];

        // Rounds alternate between the ck and t words so each round reads only the previous
        // round's values; assigning in place within one set would mix old and new bytes.
        ck0 = F0[t0 & 0xFF] ^ F1[(t1 >>> 8) & 0xFF] ^
                F2[(t2 >>> 16) & 0xFF] ^ F3[(t3 >>> 24) & 0xFF] ^ w[8];
        ck1 = F0[t1 & 0xFF] ^ F1[(t2 >>> 8) & 0xFF] ^
                F2[(t3 >>> 16) & 0xFF] ^ F3[(t0 >>> 24) & 0xFF] ^ w[9];
        ck2 = F0[t2 & 0xFF] ^ F1[(t3 >>> 8) & 0xFF] ^
                F2[(t0 >>> 16) & 0xFF] ^ F3[(t1 >>> 24) & 0xFF] ^ w[10];
        ck3 = F0[t3 & 0xFF] ^ F1[(t0 >>> 8) & 0xFF] ^
                F2[(t1 >>> 16) & 0xFF] ^ F3[(t2 >>> 24) & 0xFF] ^ w[11];

        t0 = F0[ck0 & 0xFF] ^ F1[(ck1 >>> 8) & 0xFF] ^
                F2[(ck2 >>> 16) & 0xFF] ^ F3[(ck3 >>> 24) & 0xFF] ^ w[12];
        t1 = F0[ck1 & 0xFF] ^ F1[(ck2 >>> 8) & 0xFF] ^
                F2[(ck3 >>> 16) & 0xFF] ^ F3[(ck0 >>> 24) & 0xFF] ^ w[13];
        t2 = F0[ck2 & 0xFF] ^ F1[(ck3 >>> 8) & 0xFF] ^
                F2[(ck0 >>> 16) & 0xFF] ^ F3[(ck1 >>> 24) & 0xFF] ^ w[14];
        t3 = F0[ck3 & 0xFF] ^ F1[(ck0 >>> 8) & 0xFF] ^
                F2[(ck1 >>> 16) & 0xFF] ^ F3[(ck2 >>> 24) & 0xFF] ^ w[15];

        ck0 = F0[t0 & 0xFF] ^ F1[(t1 >>> 8) & 0xFF] ^
                F2[(t2 >>> 16) & 0xFF] ^ F3[(t3 >>> 24) & 0xFF] ^ w[16];
        ck1 = F0[t1 & 0xFF] ^ F1[(t2 >>> 8) & 0xFF] ^
                F2[(t3 >>> 16) & 0xFF] ^ F3[(t0 >>> 24) & 0xFF] ^ w[17];
        ck2 = F0[t2 & 0xFF] ^ F1[(t3 >>> 8) & 0xFF] ^
                F2[(t0 >>> 16) & 0xFF] ^ F3[(t1 >>> 24) & 0xFF] ^ w[18];
        ck3 = F0[t3 & 0xFF] ^ F1[(t0 >>> 8) & 0xFF] ^
                F2[(t1 >>> 16) & 0xFF] ^ F3[(t2 >>> 24) & 0xFF] ^ w[19];

        t0 = F0[ck0 & 0xFF] ^ F1[(ck1 >>> 8) & 0xFF] ^
                F2[(ck2 >>> 16) & 0xFF] ^ F3[(ck3 >>> 24) & 0xFF] ^ w[20];
        t1 = F0[ck1 & 0xFF] ^ F1[(ck2 >>> 8) & 0xFF] ^
                F2[(ck3 >>> 16) & 0xFF] ^ F3[(ck0 >>> 24) & 0xFF] ^ w[21];
        t2 = F0[ck2 & 0xFF] ^ F1[(ck3 >>> 8) & 0xFF] ^
                F2[(ck0 >>> 16) & 0xFF] ^ F3[(ck1 >>> 24) & 0xFF] ^ w[22];
        t3 = F0[ck3 & 0xFF] ^ F1[(ck0 >>> 8) & 0xFF] ^
                F2[(ck1 >>> 16) & 0xFF] ^ F3[(ck2 >>> 24) & 0xFF] ^ w[23];

        ck0 = F0[t0 & 0xFF] ^ F1[(t1 >>> 8) & 0xFF] ^
                F2[(t2 >>> 16) & 0xFF] ^ F3[(t3 >>> 24) & 0xFF] ^ w[24];
        ck1 = F0[t1 & 0xFF] ^ F1[(t2 >>> 8) & 0xFF] ^
                F2[(t3 >>> 16) & 0xFF] ^ F3[(t0 >>> 24) & 0xFF] ^ w[25];
        ck2 = F0[t2 & 0xFF] ^ F1[(t3 >>> 8) & 0xFF] ^
                F2[(t0 >>> 16) & 0xFF] ^ F3[(t1 >>> 24) & 0xFF] ^ w[26];
        ck3 = F0[t3 & 0xFF] ^ F1[(t0 >>> 8) & 0xFF] ^
                F2[(t1 >>> 16) & 0xFF] ^ F3[(t2 >>> 24) & 0xFF] ^ w[27];

        t0 = F0[ck0 & 0xFF] ^ F1[(ck1 >>> 8) & 0xFF] ^
                F2[(ck2 >>> 16) & 0xFF] ^ F3[(ck3 >>> 24) & 0xFF] ^ w[28];
        t1 = F0[ck1 & 0xFF] ^ F1[(ck2 >>> 8) & 0xFF] ^
                F2[(ck3 >>> 16) & 0xFF] ^ F3[(ck0 >>> 24) & 0xFF] ^ w[29];
        t2 = F0[ck2 & 0xFF] ^ F1[(ck3 >>> 8) & 0xFF] ^
                F2[(ck0 >>> 16) & 0xFF] ^ F3[(ck1 >>> 24) & 0xFF] ^ w[30];
        t3 = F0[ck3 & 0xFF] ^ F1[(ck0 >>> 8) & 0xFF] ^
                F2[(ck1 >>> 16) & 0xFF] ^ F3[(ck2 >>> 24) & 0xFF] ^ w[31];

        ck0 = F0[t0 & 0xFF] ^ F1[(t1 >>> 8) & 0xFF] ^
                F2[(t2 >>> 16) & 0xFF] ^ F3[(t3 >>> 24) & 0xFF] ^ w[32];
        ck1 = F0[t1 & 0xFF] ^ F1[(t2 >>> 8) & 0xFF] ^
                F2[(t3 >>> 16) & 0xFF] ^ F3[(t0 >>> 24) & 0xFF] ^ w[33];
        ck2 = F0[t2 & 0xFF] ^ F1[(t3 >>> 8) & 0xFF] ^
                F2[(t0 >>> 16) & 0xFF] ^ F3[(t1 >>> 24) & 0xFF] ^ w[34];
        ck3 = F0[t3 & 0xFF] ^ F1[(t0 >>> 8) & 0xFF] ^
                F2[(t1 >>> 16) & 0xFF] ^ F3[(t2 >>> 24) & 0xFF] ^ w[35];

        // Round keys advance four words per round: full rounds use w[4] through w[55] and the
        // final round w[56] through w[59], so w must hold at least 60 words or an
        // ArrayIndexOutOfBoundsException is raised partway through, after c0 to c3 are left
        // untouched.
        t0 = F0[ck0 & 0xFF] ^ F1[(ck1 >>> 8) & 0xFF] ^
                F2[(ck2 >>> 16) & 0xFF] ^ F3[(ck3 >>> 24) & 0xFF] ^ w[36];
        t1 = F0[ck1 & 0xFF] ^ F1[(ck2 >>> 8) & 0xFF] ^
                F2[(ck3 >>> 16) & 0xFF] ^ F3[(ck0 >>> 24) & 0xFF] ^ w[37];
        t2 = F0[ck2 & 0xFF] ^ F1[(ck3 >>> 8) & 0xFF] ^
                F2[(ck0 >>> 16) & 0xFF] ^ F3[(ck1 >>> 24) & 0xFF] ^ w[38];
        t3 = F0[ck3 & 0xFF] ^ F1[(ck0 >>> 8) & 0xFF] ^
                F2[(ck1 >>> 16) & 0xFF] ^ F3[(ck2 >>> 24) & 0xFF] ^ w[39];

        ck0 = F0[t0 & 0xFF] ^ F1[(t1 >>> 8) & 0xFF] ^
                F2[(t2 >>> 16) & 0xFF] ^ F3[(t3 >>> 24) & 0xFF] ^ w[40];
        ck1 = F0[t1 & 0xFF] ^ F1[(t2 >>> 8) & 0xFF] ^
                F2[(t3 >>> 16) & 0xFF] ^ F3[(t0 >>> 24) & 0xFF] ^ w[41];
        ck2 = F0[t2 & 0xFF] ^ F1[(t3 >>> 8) & 0xFF] ^
                F2[(t0 >>> 16) & 0xFF] ^ F3[(t1 >>> 24) & 0xFF] ^ w[42];
        ck3 = F0[t3 & 0xFF] ^ F1[(t0 >>> 8) & 0xFF] ^
                F2[(t1 >>> 16) & 0xFF] ^ F3[(t2 >>> 24) & 0xFF] ^ w[43];

        t0 = F0[ck0 & 0xFF] ^ F1[(ck1 >>> 8) & 0xFF] ^
                F2[(ck2 >>> 16) & 0xFF] ^ F3[(ck3 >>> 24) & 0xFF] ^ w[44];
        t1 = F0[ck1 & 0xFF] ^ F1[(ck2 >>> 8) & 0xFF] ^
                F2[(ck3 >>> 16) & 0xFF] ^ F3[(ck0 >>> 24) & 0xFF] ^ w[45];
        t2 = F0[ck2 & 0xFF] ^ F1[(ck3 >>> 8) & 0xFF] ^
                F2[(ck0 >>> 16) & 0xFF] ^ F3[(ck1 >>> 24) & 0xFF] ^ w[46];
        t3 = F0[ck3 & 0xFF] ^ F1[(ck0 >>> 8) & 0xFF] ^
                F2[(ck1 >>> 16) & 0xFF] ^ F3[(ck2 >>> 24) & 0xFF] ^ w[47];

        ck0 = F0[t0 & 0xFF] ^ F1[(t1 >>> 8) & 0xFF] ^
                F2[(t2 >>> 16) & 0xFF] ^ F3[(t3 >>> 24) & 0xFF] ^ w[48];
        ck1 = F0[t1 & 0xFF] ^ F1[(t2 >>> 8) & 0xFF] ^
                F2[(t3 >>> 16) & 0xFF] ^ F3[(t0 >>> 24) & 0xFF] ^ w[49];
        ck2 = F0[t2 & 0xFF] ^ F1[(t3 >>> 8) & 0xFF] ^
                F2[(t0 >>> 16) & 0xFF] ^ F3[(t1 >>> 24) & 0xFF] ^ w[50];
        ck3 = F0[t3 & 0xFF] ^ F1[(t0 >>> 8) & 0xFF] ^
                F2[(t1 >>> 16) & 0xFF] ^ F3[(t2 >>> 24) & 0xFF] ^ w[51];

        t0 = F0[ck0 & 0xFF] ^ F1[(ck1 >>> 8) & 0xFF] ^
                F2[(ck2 >>> 16) & 0xFF] ^ F3[(ck3 >>> 24) & 0xFF] ^ w[52];
        t1 = F0[ck1 & 0xFF] ^ F1[(ck2 >>> 8) & 0xFF] ^
                F2[(ck3 >>> 16) & 0xFF] ^ F3[(ck0 >>> 24) & 0xFF] ^ w[53];
        t2 = F0[ck2 & 0xFF] ^ F1[(ck3 >>> 8) & 0xFF] ^
                F2[(ck0 >>> 16) & 0xFF] ^ F3[(ck1 >>> 24) & 0xFF] ^ w[54];
        t3 = F0[ck3 & 0xFF] ^ F1[(ck0 >>> 8) & 0xFF] ^
                F2[(ck1 >>> 16) & 0xFF] ^ F3[(ck2 >>> 24) & 0xFF] ^ w[55];

        // Final round uses LF and shifts each looked-up value into its byte lane with no per-table
        // rotation; LF entries are assumed to fit in the low 8 bits, otherwise higher bits would
        // bleed into neighbouring lanes.
        c0[0] = ((LF[t0 & 0xFF]
                     ^ (LF[(t1 >>> 8) & 0xFF] << 8))
                    ^ ((LF[(t2 >>> 16) & 0xFF] << 16)
                        ^ (LF[(t3 >>> 24) & 0xFF] << 24))) ^ w[56];
        c1[0] = ((LF[t1 & 0xFF]
                     ^ (LF[(t2 >>> 8) & 0xFF] << 8))
                    ^ ((LF[(t3 >>> 16) & 0xFF] << 16)
                        ^ (LF[(t0 >>> 24) & 0xFF] << 24))) ^ w[57];
        c2[0] = ((LF[t2 & 0xFF]
                     ^ (LF[(t3 >>> 8) & 0xFF] << 8))
                    ^ ((LF[(t0 >>> 16) & 0xFF] << 16)
                        ^ (LF[(t1 >>> 24) & 0xFF] << 24))) ^ w[58];
        // Byte order within a word is little-endian relative to the lookups: the low byte is read
        // first and written back to the low lane, so packing into and out of the words must use
        // the same convention.
        c3[0] = LF[t3 & 0xFF] ^
                (LF[(t0 >>> 8) & 0xFF] << 8) ^
                (LF[(t1 >>> 16) & 0xFF] << 16) ^
                (LF[(t2 >>> 24) & 0xFF] << 24) ^
                w[59];
    }

	// AES block decryption routines for 128-bit and 192-bit keys, built on the inverse
	// T-tables and the last-round inverse table.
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

   /**
    * All five tables are static and are never filled by this code, so they must be populated before
    * decrypt256 runs. Otherwise the first lookup throws a NullPointerException. Each table is indexed
    * by one byte, so it needs at least 256 entries.
    */
   // Decrypts one block with a 256-bit key schedule; the four state words are
   // read from and written back to the first element of s0..s3.
   public static final void decrypt256(int[] s0, int[] s1, int[] s2, int[] s3, int[] rk) {
     // The state moves through four rotating sets of four words (t0x, t1x, t2x, t3x). Each round
     // reads one set and writes the next, so no round overwrites a word it still needs.
     int rn, t00, t01, t02, t03, t10, t11, t12, t13, t20, t21, t22, t23, t30, t31, t32, t33;

     // The schedule is consumed from the end, four words per round: 56..59 first, 0..3 last. rk
     // must therefore hold at least 60 words. That covers 15 round keys: the initial key addition,
     // 13 table rounds and one final round.
     rn=56;
     t00 = s0[0]; t01 = s1[0]; t02 = s2[0]; t03 = s3[0];

     t00 ^= rk[rn];
     t01 ^= rk[rn+1];
     t02 ^= rk[rn+2];
     t03 ^= rk[rn+3];
     // After this step rn is 52. It falls by 4 after each table round until the thirteenth round
     // uses 4..7.
     rn-=4;

     // Output word i takes byte 0 of word i, byte 1 of word i-1, byte 2 of word i-2 and byte 3 of
     // word i-3 (indices mod 4). That is a rotation in the opposite direction to encryption. For
     // example, t10 reads t00, t03, t02 and t01. The shift is arithmetic, but masking with 255
     // keeps each index in 0..255 even when the word is negative.
     t10 = FInv0[t00 & 255] ^ FInv1[(t03 >> 8) & 255] ^ FInv2[(t02 >> 16) & 255] ^ FInv3[(t01 >> 24) & 255] ^ rk[rn];
     t11 = FInv0[t01 & 255] ^ FInv1[(t00 >> 8) & 255] ^ FInv2[(t03 >> 16) & 255] ^ FInv3[(t02 >> 24) & 255] ^ rk[rn+1];
     t12 = FInv0[t02 & 255] ^ FInv1[(t01 >> 8) & 255] ^ FInv2[(t00 >> 16) & 255] ^ FInv3[(t03 >> 24) & 255] ^ rk[rn+2];
     t13 = FInv0[t03 & 255] ^ FInv1[(t02 >> 8) & 255] ^ FInv2[(t01 >> 16) & 255] ^ FInv3[(t00 >> 24) & 255] ^ rk[rn+3];
     rn-=4;

     t20 = FInv0[t10 & 255] ^ FInv1[(t13 >> 8) & 255] ^ FInv2[(t12 >> 16) & 255] ^ FInv3[(t11 >> 24) & 255] ^ rk[rn];
     t21 = FInv0[t11 & 255] ^ FInv1[(t10 >> 8) & 255] ^ FInv2[(t13 >> 16) & 255] ^ FInv3[(t12 >> 24) & 255] ^ rk[rn+1];
     t22 = FInv0[t12 & 255] ^ FInv1[(t11 >> 8) & 255] ^ FInv2[(t10 >> 16) & 255] ^ FInv3[(t13 >> 24) & 255] ^ rk[rn+2];
     t23 = FInv0[t13 & 255] ^ FInv1[(t12 >> 8) & 255] ^ FInv2[(t11 >> 16) & 255] ^ FInv3[(t10 >> 24) & 255] ^ rk[rn+3];
     rn-=4;

     t30 = FInv0[t20 & 255] ^ FInv1[(t23 >> 8) & 255] ^ FInv2[(t22 >> 16) & 255] ^ FInv3[(t21 >> 24) & 255] ^ rk[rn];
     t31 = FInv0[t21 & 255] ^ FInv1[(t20 >> 8) & 255] ^ FInv2[(t23 >> 16) & 255] ^ FInv3[(t22 >> 24) & 255] ^ rk[rn+1];
     t32 = FInv0[t22 & 255] ^ FInv1[(t21 >> 8) & 255] ^ FInv2[(t20 >> 16) & 255] ^ FInv3[(t23 >> 24) & 255] ^ rk[rn+2];
     t33 = FInv0[t23 & 255] ^ FInv1[(t22 >> 8) & 255] ^ FInv2[(t21 >> 16) & 255] ^ FInv3[(t20 >> 24) & 255] ^ rk[rn+3];
     rn-=4;

     t00 = FInv0[t30 & 255] ^ FInv1[(t33 >> 8) & 255] ^ FInv2[(t32 >> 16) & 255] ^ FInv3[(t31 >> 24) & 255] ^ rk[rn];
     t01 = FInv0[t31 & 255] ^ FInv1[(t30 >> 8) & 255] ^ FInv2[(t33 >> 16) & 255] ^ FInv3[(t32 >> 24) & 255] ^ rk[rn+1];
     t02 = FInv0[t32 & 255] ^ FInv1[(t31 >> 8) & 255] ^ FInv2[(t30 >> 16) & 255] ^ FInv3[(t33 >> 24) & 255] ^ rk[rn+2];
     t03 = FInv0[t33 & 255] ^ FInv1[(t32 >> 8) & 255] ^ FInv2[(t31 >> 16) & 255] ^ FInv3[(t30 >> 24) & 255] ^ rk[rn+3];
     rn-=4;

     t10 = FInv0[t00 & 255] ^ FInv1[(t03 >> 8) & 255] ^ FInv2[(t02 >> 16) & 255] ^ FInv3[(t01 >> 24) & 255] ^ rk[rn];
     t11 = FInv0[t01 & 255] ^ FInv1[(t00 >> 8) & 255] ^ FInv2[(t03 >> 16) & 255] ^ FInv3[(t02 >> 24) & 255] ^ rk[rn+1];
     t12 = FInv0[t02 & 255] ^ FInv1[(t01 >> 8) & 255] ^ FInv2[(t00 >> 16) & 255] ^ FInv3[(t03 >> 24) & 255] ^ rk[rn+2];
     t13 = FInv0[t03 & 255] ^ FInv1[(t02 >> 8) & 255] ^ FInv2[(t01 >> 16) & 255] ^ FInv3[(t00 >> 24) & 255] ^ rk[rn+3];
     rn-=4;

     t20 = FInv0[t10 & 255] ^ FInv1[(t13 >> 8) & 255] ^ FInv2[(t12 >> 16) & 255] ^ FInv3[(t11 >> 24) & 255] ^ rk[rn];
     t21 = FInv0[t11 & 255] ^ FInv1[(t10 >> 8) & 255] ^ FInv2[(t13 >> 16) & 255] ^ FInv3[(t12 >> 24) & 255] ^ rk[rn+1];
     t22 = FInv0[t12 & 255] ^ FInv1[(t11 >> 8) & 255] ^ FInv2[(t10 >> 16) & 255] ^ FInv3[(t13 >> 24) & 255] ^ rk[rn+2];
     t23 = FInv0[t13 & 255] ^ FInv1[(t12 >> 8) & 255] ^ FInv2[(t11 >> 16) & 255] ^ FInv3[(t10 >> 24) & 255] ^ rk[rn+3];
     rn-=4;

     t30 = FInv0[t20 & 255] ^ FInv1[(t23 >> 8) & 255] ^ FInv2[(t22 >> 16) & 255] ^ FInv3[(t21 >> 24) & 255] ^ rk[rn];
     t31 = FInv0[t21 & 255] ^ FInv1[(t20 >> 8) & 255] ^ FInv2[(t23 >> 16) & 255] ^ FInv3[(t22 >> 24) & 255] ^ rk[rn+1];
     t32 = FInv0[t22 & 255] ^ FInv1[(t21 >> 8) & 255] ^ FInv2[(t20 >> 16) & 255] ^ FInv3[(t23 >> 24) & 255] ^ rk[rn+2];
     t33 = FInv0[t23 & 255] ^ FInv1[(t22 >> 8) & 255] ^ FInv2[(t21 >> 16) & 255] ^ FInv3[(t20 >> 24) & 255] ^ rk[rn+3];
     rn-=4;

     t00 = FInv0[t30 & 255] ^ FInv1[(t33 >> 8) & 255] ^ FInv2[(t32 >> 16) & 255] ^ FInv3[(t31 >> 24) & 255] ^ rk[rn];
     t01 = FInv0[t31 & 255] ^ FInv1[(t30 >> 8) & 255] ^ FInv2[(t33 >> 16) & 255] ^ FInv3[(t32 >> 24) & 255] ^ rk[rn+1];
     t02 = FInv0[t32 & 255] ^ FInv1[(t31 >> 8) & 255] ^ FInv2[(t30 >> 16) & 255] ^ FInv3[(t33 >> 24) & 255] ^ rk[rn+2];
     t03 = FInv0[t33 & 255] ^ FInv1[(t32 >> 8) & 255] ^ FInv2[(t31 >> 16) & 255] ^ FInv3[(t30 >> 24) & 255] ^ rk[rn+3];
     rn-=4;

     t10 = FInv0[t00 & 255] ^ FInv1[(t03 >> 8) & 255] ^ FInv2[(t02 >> 16) & 255] ^ FInv3[(t01 >> 24) & 255] ^ rk[rn];
     t11 = FInv0[t01 & 255] ^ FInv1[(t00 >> 8) & 255] ^ FInv2[(t03 >> 16) & 255] ^ FInv3[(t02 >> 24) & 255] ^ rk[rn+1];
     t12 = FInv0[t02 & 255] ^ FInv1[(t01 >> 8) & 255] ^ FInv2[(t00 >> 16) & 255] ^ FInv3[(t03 >> 24) & 255] ^ rk[rn+2];
     t13 = FInv0[t03 & 255] ^ FInv1[(t02 >> 8) & 255] ^ FInv2[(t01 >> 16) & 255] ^ FInv3[(t00 >> 24) & 255] ^ rk[rn+3];
     rn-=4;

     t20 = FInv0[t10 & 255] ^ FInv1[(t13 >> 8) & 255] ^ FInv2[(t12 >> 16) & 255] ^ FInv3[(t11 >> 24) & 255] ^ rk[rn];
     t21 = FInv0[t11 & 255] ^ FInv1[(t10 >> 8) & 255] ^ FInv2[(t13 >> 16) & 255] ^ FInv3[(t12 >> 24) & 255] ^ rk[rn+1];
     t22 = FInv0[t12 & 255] ^ FInv1[(t11 >> 8) & 255] ^ FInv2[(t10 >> 16) & 255] ^ FInv3[(t13 >> 24) & 255] ^ rk[rn+2];
     t23 = FInv0[t13 & 255] ^ FInv1[(t12 >> 8) & 255] ^ FInv2[(t11 >> 16) & 255] ^ FInv3[(t10 >> 24) & 255] ^ rk[rn+3];
     rn-=4;

     t30 = FInv0[t20 & 255] ^ FInv1[(t23 >> 8) & 255] ^ FInv2[(t22 >> 16) & 255] ^ FInv3[(t21 >> 24) & 255] ^ rk[rn];
     t31 = FInv0[t21 & 255] ^ FInv1[(t20 >> 8) & 255] ^ FInv2[(t23 >> 16) & 255] ^ FInv3[(t22 >> 24) & 255] ^ rk[rn+1];
     t32 = FInv0[t22 & 255] ^ FInv1[(t21 >> 8) & 255] ^ FInv2[(t20 >> 16) & 255] ^ FInv3[(t23 >> 24) & 255] ^ rk[rn+2];
     t33 = FInv0[t23 & 255] ^ FInv1[(t22 >> 8) & 255] ^ FInv2[(t21 >> 16) & 255] ^ FInv3[(t20 >> 24) & 255] ^ rk[rn+3];
     rn-=4;

     t00 = FInv0[t30 & 255] ^ FInv1[(t33 >> 8) & 255] ^ FInv2[(t32 >> 16) & 255] ^ FInv3[(t31 >> 24) & 255] ^ rk[rn];
     t01 = FInv0[t31 & 255] ^ FInv1[(t30 >> 8) & 255] ^ FInv2[(t33 >> 16) & 255] ^ FInv3[(t32 >> 24) & 255] ^ rk[rn+1];
     t02 = FInv0[t32 & 255] ^ FInv1[(t31 >> 8) & 255] ^ FInv2[(t30 >> 16) & 255] ^ FInv3[(t33 >> 24) & 255] ^ rk[rn+2];
     t03 = FInv0[t33 & 255] ^ FInv1[(t32 >> 8) & 255] ^ FInv2[(t31 >> 16) & 255] ^ FInv3[(t30 >> 24) & 255] ^ rk[rn+3];
     rn-=4;

     // This is the thirteenth and last table round. rn is 4 here, so it uses rk[4..7]. It is not
     // followed by a decrement, because the final round addresses rk[0..3] directly.
     t10 = FInv0[t00 & 255] ^ FInv1[(t03 >> 8) & 255] ^ FInv2[(t02 >> 16) & 255] ^ FInv3[(t01 >> 24) & 255] ^ rk[rn];
     t11 = FInv0[t01 & 255] ^ FInv1[(t00 >> 8) & 255] ^ FInv2[(t03 >> 16) & 255] ^ FInv3[(t02 >> 24) & 255] ^ rk[rn+1];
     t12 = FInv0[t02 & 255] ^ FInv1[(t01 >> 8) & 255] ^ FInv2[(t00 >> 16) & 255] ^ FInv3[(t03 >> 24) & 255] ^ rk[rn+2];
     t13 = FInv0[t03 & 255] ^ FInv1[(t02 >> 8) & 255] ^ FInv2[(t01 >> 16) & 255] ^ FInv3[(t00 >> 24) & 255] ^ rk[rn+3];

     // The final round uses LFInv and no column mixing. Each looked-up byte is placed back at the
     // byte position it is read for, so LFInv entries must fit in 8 bits, or the shifted values
     // would overlap. Only element 0 of each array is read and written, so each caller's array
     // must have at least one element.
     s0[0] = LFInv[t10 & 255] ^ (LFInv[(t13 >> 8) & 255] << 8) ^ (LFInv[(t12 >> 16) & 255] << 16) ^ (LFInv[(t11 >> 24) & 255] << 24) ^ rk[0];
     s1[0] = LFInv[t11 & 255] ^ (LFInv[(t10 >> 8) & 255] << 8) ^ (LFInv[(t13 >> 16) & 255] << 16) ^ (LFInv[(t12 >> 24) & 255] << 24) ^ rk[1];
     s2[0] = LFInv[t12 & 255] ^ (LFInv[(t11 >> 8) & 255] << 8) ^ (LFInv[(t10 >> 16) & 255] << 16) ^ (LFInv[(t13 >> 24) & 255] << 24) ^ rk[2];
     s3[0] = LFInv[t13 & 255]                                  ^ (LFInv[(t12 >> 8) & 255] << 8) ^ (LFInv[(t11 >> 16) & 255] << 16) ^ (LFInv[(t10 >> 24) & 255] << 24) ^ rk[3];

   }
}
