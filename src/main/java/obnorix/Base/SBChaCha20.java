package obnorix.Base;

// ChaCha20 stream cipher and the ChaCha20-Poly1305 AEAD construction.
// A 12-byte nonce takes the RFC 8439 layout (32-bit block counter); an 8-byte nonce the original
// layout with a 64-bit block counter.
// AEAD: the Poly1305 key is the first 32 bytes of key stream block 0, the data is encrypted from
// block 1 on, and the tag covers:
//   pmDefault (RFC 8439, TLS): AAD | pad16 | ciphertext | pad16 | len(AAD) | len(ciphertext)
//   pmSSL (pre-RFC TLS draft): AAD | len(AAD) | ciphertext | len(ciphertext)
//   pmOpenSSH (chacha20-poly1305@openssh.com): AAD | ciphertext
// with the lengths as 64-bit little-endian numbers.
public final class SBChaCha20
{
	/**
	 * The four fixed words of the ChaCha20 state's first row. Any other values give a key stream
	 * that matches no other ChaCha20 implementation.
	 */
	static final int SIGMA0 = 0x61707865;
	static final int SIGMA1 = 0x3320646e;
	static final int SIGMA2 = 0x79622d32;
	static final int SIGMA3 = 0x6b206574;

	/**
	 * Reads a little-endian 32-bit word. The & 0xFF on each byte stops a byte of 0x80 or more from
	 * sign-extending over the higher bits.
	 */
	static final int getLE32(byte[] buf, int offset)
	{
		return (buf[offset] & 0xFF) | (buf[offset + 1] & 0xFF) << 8 | (buf[offset + 2] & 0xFF) << 16 | (buf[offset + 3] & 0xFF) << 24;
	}

	static final int[] initState(byte[] key, byte[] nonce, long counter)
	{
		if (key == null || key.length != 32)
			throw new EElBasicCryptoError("Invalid ChaCha20 key size");
		int nonceLen = nonce != null ? nonce.length : 0;
		if (nonceLen != 12 && nonceLen != 8)
			throw new EElBasicCryptoError("Invalid ChaCha20 nonce size");
		int[] state = new int[16];
		state[0] = SIGMA0;
		state[1] = SIGMA1;
		state[2] = SIGMA2;
		state[3] = SIGMA3;
		for (int i = 0; i < 8; i++)
			state[4 + i] = getLE32(key, 4 * i);
		// Only the low 32 bits of the counter go into word 12. With a 12-byte nonce the high half
		// is dropped.
		state[12] = (int) counter;
		if (nonceLen == 12)
		{
			state[13] = getLE32(nonce, 0);
			state[14] = getLE32(nonce, 4);
			state[15] = getLE32(nonce, 8);
		}
		else
		{
			// With an 8-byte nonce, word 13 holds the counter's high half, which gives a 64-bit
			// block counter.
			state[13] = (int) (counter >>> 32);
			state[14] = getLE32(nonce, 0);
			state[15] = getLE32(nonce, 4);
		}
		return state;
	}

	static final void quarterRound(int[] x, int a, int b, int c, int d)
	{
		x[a] += x[b]; x[d] = Integer.rotateLeft(x[d] ^ x[a], 16);
		x[c] += x[d]; x[b] = Integer.rotateLeft(x[b] ^ x[c], 12);
		x[a] += x[b]; x[d] = Integer.rotateLeft(x[d] ^ x[a], 8);
		x[c] += x[d]; x[b] = Integer.rotateLeft(x[b] ^ x[c], 7);
	}

	// writes the 64-byte key stream block of the state into block
	static final void chaCha20Block(int[] state, int[] work, byte[] block)
	{
		System.arraycopy(state, 0, work, 0, 16);
		// Each pass is a column round plus a diagonal round, so ten passes give the 20 rounds of
		// ChaCha20.
		for (int i = 0; i < 10; i++)
		{
			quarterRound(work, 0, 4, 8, 12);
			quarterRound(work, 1, 5, 9, 13);
			quarterRound(work, 2, 6, 10, 14);
			quarterRound(work, 3, 7, 11, 15);
			quarterRound(work, 0, 5, 10, 15);
			quarterRound(work, 1, 6, 11, 12);
			quarterRound(work, 2, 7, 8, 13);
			quarterRound(work, 3, 4, 9, 14);
		}
		for (int i = 0; i < 16; i++)
		{
			// The input state is added back to the worked copy. Without this addition, the rounds
			// could be inverted from the output.
			int v = work[i] + state[i];
			block[4 * i] = (byte) v;
			block[4 * i + 1] = (byte) (v >>> 8);
			block[4 * i + 2] = (byte) (v >>> 16);
			block[4 * i + 3] = (byte) (v >>> 24);
		}
	}

	static final void nextCounter(int[] state, boolean longCounter)
	{
		state[12]++;
		// The carry goes into word 13 only in the 8-byte nonce layout, because with a 12-byte
		// nonce word 13 is nonce data.
		if (longCounter && state[12] == 0)
			state[13]++;
	}

	/**
	 * Each call starts again at block counter. input must hold at least count bytes. A count of 0
	 * gives an empty result.
	 */
	static final byte[] process(byte[] key, byte[] nonce, long counter, byte[] input, int count)
	{
		int[] state = initState(key, nonce, counter);
		boolean longCounter = nonce.length == 8;
		int[] work = new int[16];
		byte[] block = new byte[64];
		byte[] result = SBBufferUtils.newByteArray(count);
		int pos = 0;
		while (pos < count)
		{
			chaCha20Block(state, work, block);
			nextCounter(state, longCounter);
			// Key stream bytes past count in the last block are thrown away. For example, count
			// 100 uses all of block 0 and 36 bytes of block 1.
			int n = Math.min(64, count - pos);
			for (int i = 0; i < n; i++)
				result[pos + i] = (byte) (input[pos + i] ^ block[i]);
			pos += n;
		}
		SBBufferUtils.zeroBytes(block);
		return result;
	}

	public static final byte[] chaCha20Encrypt(byte[] key, byte[] nonce, int counter, byte[] input, int count)
	{
		// The int counter is read as unsigned. Otherwise a negative counter would sign-extend into
		// word 13 in the 8-byte nonce layout.
		return process(key, nonce, counter & 0xFFFFFFFFL, input, count);
	}

	public static final byte[] chaCha20Decrypt(byte[] key, byte[] nonce, int counter, byte[] input, int count)
	{
		return process(key, nonce, counter & 0xFFFFFFFFL, input, count);
	}

	static final byte[] polyKey(byte[] key, byte[] nonce)
	{
		// Block 0 makes the Poly1305 key, and the data is encrypted from block 1 on, so no key
		// stream byte is used for both.
		int[] state = initState(key, nonce, 0L);
		byte[] block = new byte[64];
		chaCha20Block(state, new int[16], block);
		byte[] result = new byte[32];
		System.arraycopy(block, 0, result, 0, 32);
		SBBufferUtils.zeroBytes(block);
		return result;
	}

	static final void putLE64(byte[] buf, int offset, long value)
	{
		for (int i = 0; i < 8; i++)
			buf[offset + i] = (byte) (value >>> (8 * i));
	}

	static final byte[] computeTag(byte[] polyKey, byte[] aad, byte[] cipher, int length, TSBPoly1305Mode mode)
	{
		int aadLen = aad != null ? aad.length : 0;
		byte[] macData;
		int pos;
		if (mode == TSBPoly1305Mode.pmOpenSSH)
		{
			macData = new byte[aadLen + length];
			if (aadLen > 0)
				System.arraycopy(aad, 0, macData, 0, aadLen);
			System.arraycopy(cipher, 0, macData, aadLen, length);
		}
		else if (mode == TSBPoly1305Mode.pmSSL)
		{
			// pmSSL writes the length after each part and adds no padding.
			macData = new byte[aadLen + 8 + length + 8];
			if (aadLen > 0)
				System.arraycopy(aad, 0, macData, 0, aadLen);
			putLE64(macData, aadLen, aadLen);
			System.arraycopy(cipher, 0, macData, aadLen + 8, length);
			putLE64(macData, aadLen + 8 + length, length);
		}
		else
		{
			// Rounds up to a multiple of 16. For example, 13 gives 16, 16 stays 16 and 0 stays 0.
			int aadPadded = (aadLen + 15) & ~15;
			int cipherPadded = (length + 15) & ~15;
			macData = new byte[aadPadded + cipherPadded + 16];
			if (aadLen > 0)
				System.arraycopy(aad, 0, macData, 0, aadLen);
			System.arraycopy(cipher, 0, macData, aadPadded, length);
			pos = aadPadded + cipherPadded;
			putLE64(macData, pos, aadLen);
			putLE64(macData, pos + 8, length);
		}
		return SBPoly1305.generatePoly1305(polyKey, macData);
	}

	// encrypts length bytes of input and stores the 16-byte tag into tag
	public static final byte[] aeadEncrypt(byte[] key, byte[] nonce, byte[] input, int length, byte[] aad, TSBPoly1305Mode mode, byte[] tag)
	{
		byte[] otk = polyKey(key, nonce);
		byte[] result = process(key, nonce, 1L, input, length);
		byte[] mac = computeTag(otk, aad, result, length, mode);
		// tag must have room for 16 bytes.
		System.arraycopy(mac, 0, tag, 0, 16);
		SBBufferUtils.zeroBytes(otk);
		return result;
	}

	// checks the tag, then decrypts length bytes of input into output[0]
	public static final boolean aeadDecrypt(byte[] key, byte[] nonce, byte[] input, int length, byte[] aad, byte[] tag, TSBPoly1305Mode mode, byte[][] output)
	{
		byte[] otk = polyKey(key, nonce);
		// The tag is computed over the ciphertext. Decryption only runs after the tags match, so
		// output[0] is left untouched when this returns false.
		byte[] mac = computeTag(otk, aad, input, length, mode);
		SBBufferUtils.zeroBytes(otk);
		// Only the first 16 bytes of tag are compared. A shorter tag fails.
		if (tag == null || tag.length < 16)
			return false;
		int diff = 0;
		// All 16 differences are ORed before the test, so the time taken does not depend on where
		// the first mismatch is.
		for (int i = 0; i < 16; i++)
			diff |= mac[i] ^ tag[i];
		if (diff != 0)
			return false;
		output[0] = process(key, nonce, 1L, input, length);
		return true;
	}
}
