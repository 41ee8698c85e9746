package obnorix.Base;

/**
 * Advanced Encryption Standard Engine (FIPS-197).
 */
public final class SBAES 
{
	/**
	 * Round lookup tables. F0..F3 each map one state byte to a full 32-bit column
	 * contribution of a regular round, so that a round is four table lookups per column
	 * combined with XOR. LF holds the byte values used by the final round, which has no
	 * column mixing.
	 */
	static int[] F0, F1, F2, F3,	 
  		  LF;
	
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
}
