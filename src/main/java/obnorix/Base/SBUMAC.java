/*
 * Implements the layered hash and pad stages of a UMAC-style tag as static helpers over
 * little-endian byte buffers. kdf derives key material by AES-128 encrypting counter blocks.
 * pdf_Init and pdf_gen_XOR use that key material to build a per-nonce pad that is XORed onto a tag
 * of 4, 8, 12 or 16 bytes. nh_Init, nh_Update and nh_Final stream data through a 64-byte buffer
 * held in a TNHContext into NH accumulators, one per 4 tag bytes, while nh hashes a buffer in a
 * single call. poly_Hash folds those 64-bit results into per-stream accumulators modulo 2^64-59,
 * and ip_Short or ip_Long reduce them to 32-bit words modulo 2^36-5, masked by IP_Trans.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public final class SBUMAC
{
	public final static byte AES_BLOCK_LEN = 16; // 16 for AES
	public final static byte UMAC_KEY_LEN = 16;

	/**
	 * Size of the NH staging buffer in a TNHContext; nh_Update passes data to the NH loops only in
	 * whole multiples of this many bytes.
	 */
	public final static byte HASH_BUF_BYTES = 64;

	public final static short L1_KEY_LEN = 1024;  // Internal key bytes
	public final static byte L1_KEY_SHIFT = 16;

	/**
	 * nh_Final zero-pads the buffered tail up to a multiple of this, because the NH loops consume
	 * 32 bytes per iteration and ignore any shorter remainder.
	 */
	public final static byte L1_PAD_BOUNDARY = 32;

	/**
	 * Reads the index-th 32-bit word, little-endian, so index counts words, not bytes: index 2
	 * reads bytes 8..11 with byte 11 as the most significant.
	 */
	final static int get_UINT32(byte[] buf, int index)
	{
		return ((buf[4 * index + 3] & 0xff) << 24 | (buf[4 * index + 2] & 0xff) << 16 | (buf[4 * index + 1] & 0xff) << 8 | (buf[4 * index] & 0xff)) & 0xffffffff;
	}

	/**
	 * Same little-endian word read, but from byte offset + 4*index; the NH loops use offset as a
	 * byte position and index as a word count.
	 */
	final static int get_UINT32(byte[] buf, int offset, int index)
	{
		return ((buf[offset + 4 * index + 3] & 0xff) << 24 | (buf[offset + 4 * index + 2] & 0xff) << 16 | (buf[offset + 4 * index + 1] & 0xff) << 8 | (buf[offset + 4 * index] & 0xff)) & 0xffffffff;
	}

	/**
	 * Writes value little-endian into bytes 4*index..4*index+3, the inverse of get_UINT32.
	 */
	final static void save_UINT32(byte[] buf, int index, int value)
	{
		buf[4 * index] = (byte)(value & 0xff);
		buf[4 * index + 1] = (byte)((value & 0xff00) >>> 8 & 0xff);
		buf[4 * index + 2] = (byte)((value & 0xff0000) >>> 16 & 0xff);
		buf[4 * index + 3] = (byte)((value & 0xff000000) >>> 24 & 0xff);
	}

	/**
	 * Little-endian read of the index-th 64-bit word, bytes 8*index..8*index+7, with each byte
	 * widened to long before shifting so no sign bits leak in.
	 */
	final static long get_UINT64(byte[] buf, int index)
	{
		return (((long)(buf[8 * index + 7] & 0xff) << 56) | ((long)(buf[8 * index + 6] & 0xff) << 48) | ((long)(buf[8 * index + 5] & 0xff) << 40) | ((long)(buf[8 * index + 4] & 0xff) << 32) | ((long)(buf[8 * index + 3] & 0xff) << 24) | ((long)(buf[8 * index + 2] & 0xff) << 16) | ((long)(buf[8 * index + 1] & 0xff) << 8) | ((long)(buf[8 * index] & 0xff))) & 0xffffffffffffffffl;
	}

	/**
	 * Little-endian write of a 64-bit value into bytes 8*index..8*index+7, the inverse of
	 * get_UINT64.
	 */
	final static void save_UINT64(byte[] buf, int index, long value)
	{
		buf[8 * index] = (byte)((int)(value & 0xff) & 0xff);
		buf[8 * index + 1] = (byte)((int)((value & 0xff00) >>> 8) & 0xff);
		buf[8 * index + 2] = (byte)((int)((value & 0xff0000) >>> 16) & 0xff);
		buf[8 * index + 3] = (byte)((int)((value & 0xff000000) >>> 24) & 0xff);
		buf[8 * index + 4] = (byte)((int)((value & 0xff00000000l) >>> 32) & 0xff);
		buf[8 * index + 5] = (byte)((int)((value & 0xff0000000000l) >>> 40) & 0xff);
		buf[8 * index + 6] = (byte)((int)((value & 0xff000000000000l) >>> 48) & 0xff);
		buf[8 * index + 7] = (byte)((int)((value & 0xff00000000000000l) >>> 56) & 0xff);
	}

	/**
	 * A null array is treated as zero length, so the CRC covers no bytes.
	 */
	final static int crc32(byte[] buf)
	{
		return SBCRC.crc32(buf, 0, buf != null ? buf.length : 0);
	}

	/**
	 * Serialises each long as 8 little-endian bytes into a temporary array, takes the CRC over all
	 * 8*n bytes, then hands the temporary to SBUtils.releaseArray.
	 */
	final static int crc32(long[] buf)
	{
		byte[] bbuf = new byte[]{};
		bbuf = (byte[])system.fpc_setlength_dynarr_generic(bbuf, new byte[8 * (buf != null ? buf.length : 0)], false, true);

		int i;
		int stop;
		i = -1;
		stop = (buf != null ? buf.length : 0) - 1;
		if (stop >= 0)
		{
			while (true)
			{
				i++;
				save_UINT64(bbuf, i, buf[i]);
				if (stop <= i)
					break;
			}
		}

		int result = SBCRC.crc32(bbuf, 0, 8 * (buf != null ? buf.length : 0));

		byte[][] local = new byte[1][];
		system.fpc_initialize_array_dynarr(local, 0);
		local[0] = bbuf;
		SBUtils.releaseArray(local);
		bbuf = local[0];
		return result;
	}

	/**
	 * Reads exactly 44 ints, the size of the key schedule copied in nh_Init, so buf must have at
	 * least 44 entries.
	 */
	final static int crc32(int[] buf)
	{
		byte[] bbuf = new byte[]{};
		// 176 bytes is 44 words of 4 bytes each.
		bbuf = (byte[])system.fpc_setlength_dynarr_generic(bbuf, new byte[176], false, true);

		int i = -1;
		do
		{
			i++;
			save_UINT32(bbuf, i, buf[i]);
		}
		while (i < 43);

		int result = SBCRC.crc32(bbuf, 0, 176);

		byte[][] local = new byte[1][];
		system.fpc_initialize_array_dynarr(local, 0);
		local[0] = bbuf;
		SBUtils.releaseArray(local);
		bbuf = local[0];
		return result;
	}

	/**
	 * Stores value big-endian at byte offset index, not word index, which is unlike save_UINT32.
	 * For example, index 4 and value 0x01020304 give bytes 4..7 = 01 02 03 04.
	 */
	final static void store_UINT32_REVERSED(byte[] buf, int index, int value)
	{
		buf[index + 3] = (byte)(value & 0xff);
		buf[index + 2] = (byte)((value & 0xff00) >>> 8 & 0xff);
		buf[index + 1] = (byte)((value & 0xff0000) >>> 16 & 0xff);
		buf[index] = (byte)((value & 0xff000000) >>> 24 & 0xff);
	}

	/**
	 * Low 36 bits mask used by ip_Reduce_P36.
	 */
	final static long mask36 = 0xfffffffffl;
	/**
	 * Equals 2^36 - 5, the modulus of the inner-product stage.
	 */
	final static long prime36 = 0xffffffffbl;
	/**
	 * Equals 2^64 - 59, the modulus used by poly64 and by the reduction in ip_Long.
	 */
	final static long negPrime64 = 0xffffffffffffffc5l;

	/**
	 * Zeroes len bytes starting at bufOffset; a len of zero or less writes nothing.
	 */
	final static void clear_Array(byte[] buf, int bufOffset, int len)
	{
		int i;
		i = -1;
		int stop = len - 1;
		if (stop >= 0)
		{
			while (true)
			{
				i++;
				buf[i + bufOffset] = 0;
				if (stop <= i)
					break;
			}
		}
	}

	/**
	 * Zeroes the whole array; a null array is left alone.
	 */
	final static void clear_Array(byte[] buf)
	{
		int i;
		i = -1;
		int stop = (buf != null ? buf.length : 0) - 1;
		if (stop >= 0)
		{
			while (true)
			{
				i++;
				buf[i] = 0;
				if (stop <= i)
					break;
			}
		}
	}

	/**
	 * Fills the first len bytes of res[0] with AES-128 output of counter blocks under
	 * key_schedule; res[0] must hold at least len bytes.
	 */
	final static void kdf(byte[][] res, int[] key_schedule, int index, int len)
	{
		byte[] buf = new byte[AES_BLOCK_LEN];
		byte[] hash = new byte[AES_BLOCK_LEN];

		int i;
		i = -1;
		do
		{
			i++;
			buf[i] = 0;
		}
		while (i < 15);
		// Byte 7 carries the caller's selector (0 for the pad key, 1 for the NH key) and byte 15
		// is a block counter starting at 1, so different selectors give unrelated streams.
		buf[7] = (byte)(index & 0xff);
		buf[15] = (byte)1;

		int ofs = 0;
		// The parameter is reused as the block counter from here on; only its low 8 bits reach the
		// block.
		index = 1;
		// Whole blocks are copied as they are. For len 20 this writes counter block 1 in full,
		// then leaves 4 bytes for the tail step.
		while (len >= AES_BLOCK_LEN)
		{
			SBAES.encrypt128(buf, key_schedule, hash);
			SBBufferUtils.sbMove(hash, 0, res[0], ofs, AES_BLOCK_LEN);

			ofs += AES_BLOCK_LEN;
			len -= AES_BLOCK_LEN;
			index++;
			buf[15] = (byte)(index & 0xff);
		}

		// The tail is cut from one more block encrypted under the already advanced counter, so in
		// the len 20 example it takes the first 4 bytes of block 2.
		if (len > 0)
		{
			SBAES.encrypt128(buf, key_schedule, hash);
			SBBufferUtils.sbMove(hash, 0, res[0], ofs, len);
		}
	}

	/**
	 * Derives a 16-byte key with selector 0, expands it into ctx.PRF_Key, and primes ctx.Cache
	 * with the encryption of an all-zero Nonce.
	 */
	final static void pdf_Init(TPDFContext ctx, int[] key_schedule)
	{
		byte[] key = new byte[AES_BLOCK_LEN];
		byte[] buf = new byte[]{};
		buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[UMAC_KEY_LEN], false, true);

		// One-element holder arrays pass the array by reference so a callee could replace it; the
		// result is copied back afterwards.
		byte[][] local = new byte[1][];
		system.fpc_initialize_array_dynarr(local, 0);
		local[0] = buf;
		kdf(local, key_schedule, 0, UMAC_KEY_LEN);
		buf = local[0];

		int i;
		i = -1;
		int stop = (buf != null ? buf.length : 0) - 1;
		if (stop >= 0)
		{
			while (true)
			{
				i++;
				key[i] = (byte)(buf[i] & 0xff);
				if (stop <= i)
					break;
			}
		}

		SBAES.expandKeyForEncryption128(key, ctx.PRF_Key);

		i = -1;
		do
		{
			i++;
			ctx.Nonce[i] = 0;
		}
		while (i < 15);
		// Cache must always be the encryption of Nonce under PRF_Key, because pdf_gen_XOR reuses
		// it whenever the incoming nonce matches the stored words 0 and 1.
		SBAES.encrypt128(ctx.Nonce, ctx.PRF_Key, ctx.Cache);

		byte[][] local1 = new byte[1][];
		system.fpc_initialize_array_dynarr(local1, 0);
		local1[0] = buf;
		SBUtils.releaseArray(local1);
		buf = local1[0];
	}

	/**
	 * XORs macLen bytes of the AES encryption of the nonce onto buf[0]. Only macLen values of 4,
	 * 8, 12 and 16 change buf[0].
	 */
	final static void pdf_gen_XOR(TPDFContext ctx, byte[] nonce, byte[][] buf, int macLen)
	{
		byte[] idx = new byte[]{};
		byte[] nonceTmp = new byte[]{};
		idx = (byte[])system.fpc_setlength_dynarr_generic(idx, new byte[4], false, true);
		nonceTmp = (byte[])system.fpc_setlength_dynarr_generic(nonceTmp, new byte[8], false, true);

		SBBufferUtils.zeroBytes(nonceTmp);
		// At most 8 nonce bytes are used; a shorter nonce leaves the remaining bytes of nonceTmp
		// zero.
		int len = (int)(SBUtils.min((long)(nonceTmp != null ? nonceTmp.length : 0), (long)(nonce != null ? nonce.length : 0)) - 1);

		int i;
		i = -1;
		if (len >= 0)
		{
			while (true)
			{
				i++;
				nonceTmp[i] = (byte)(nonce[i] & 0xff);
				if (len <= i)
					break;
			}
		}

		byte idx_mask = 0;
		// For 4-byte tags the low 2 bits of nonce byte 7 select one of four 32-bit words of the
		// encrypted block, and for 8-byte tags the low bit selects one of two 64-bit words, so
		// consecutive nonces can share one AES call.
		switch (macLen)
		{
			case 4:
				idx_mask = 3;
				break;
			case 8:
				idx_mask = 1;
				break;
		}

		int idx_shift = 0;
		if (idx_mask != 0)
		{
			idx_shift = (nonceTmp[7] & 0xff & idx_mask) & 0xff;
		}

		save_UINT32(idx, 0, get_UINT32(nonceTmp, 1));
		// Clears the selector bits in nonce byte 7. For example, macLen 4 and byte 7 = 0x06 give
		// idx_shift 2 and a block byte of 0x04, so Cache bytes 8..11 are used.
		idx[3] = (byte)(~idx_mask & 0xff & (idx[3] & 0xff) & 0xff);

		// Encrypts again only when the masked nonce differs from what Cache was made from; words 2
		// and 3 of Nonce stay zero from pdf_Init.
		if ((get_UINT32(ctx.Nonce,  1) != get_UINT32(idx, 0)) || (get_UINT32(ctx.Nonce, 0) != get_UINT32(nonceTmp, 0)))
		{
			save_UINT32(ctx.Nonce, 0, get_UINT32(nonceTmp, 0));
			save_UINT32(ctx.Nonce, 1, get_UINT32(idx, 0));
			SBAES.encrypt128(ctx.Nonce, ctx.PRF_Key, ctx.Cache);
		}

		switch (macLen)
		{
			case 4:
				save_UINT32(buf[0], 0, get_UINT32(ctx.Cache, idx_shift) ^ get_UINT32(buf[0], 0));
				break;
			case 8:
				save_UINT64(buf[0], 0, get_UINT64(ctx.Cache, idx_shift) ^ get_UINT64(buf[0], 0));
				break;
			case 12:
				// Tags of 12 and 16 bytes use the start of Cache directly, with no word selection.
				save_UINT64(buf[0], 0, get_UINT64(ctx.Cache, 0) ^ get_UINT64(buf[0], 0));
				save_UINT32(buf[0], 2, get_UINT32(ctx.Cache, 2) ^ get_UINT32(buf[0], 2));
				break;
			case 16:
				save_UINT64(buf[0], 0, get_UINT64(ctx.Cache, 0) ^ get_UINT64(buf[0], 0));
				save_UINT64(buf[0], 1, get_UINT64(ctx.Cache, 1) ^ get_UINT64(buf[0], 1));
				break;
		}

		byte[][] local = new byte[1][];
		system.fpc_initialize_array_dynarr(local, 0);
		local[0] = idx;
		byte[][] local2 = new byte[1][];
		system.fpc_initialize_array_dynarr(local2, 0);
		local2[0] = nonceTmp;
		SBUtils.releaseArrays(local, local2);
		idx = local[0];
		nonceTmp = local2[0];
	}

	/**
	 * Clears the byte counters, the staging buffer and the accumulators for a new message; NH_Key
	 * is kept.
	 */
	final static void nh_Reset(TNHContext ctx)
	{
		ctx.Bytes_Hashed = 0;
		ctx.Next_Data_Empty = 0;

		int i;
		i = -1;
		int stop = (ctx.Data != null ? ctx.Data.length : 0) - 1;
		if (stop >= 0)
		{
			while (true)
			{
				i++;
				ctx.Data[i] = 0;
				if (stop <= i)
					break;
			}
		}

		i = -1;
		stop = (ctx.State != null ? ctx.State.length : 0) - 1;
		if (stop >= 0)
		{
			while (true)
			{
				i++;
				ctx.State[i] = 0;
				if (stop <= i)
					break;
			}
		}
	}

	/**
	 * Reverses the byte order of len consecutive 32-bit words starting at word index bufOffset in
	 * buf[0]. The swap is done every time, with no platform check.
	 */
	final static void endian_Convert_if_LE_4(byte[][] buf, int bufOffset, int len)
	{
		int i;
		i = -1;
		int stop = len - 1;
		if (stop >= 0)
		{
			while (true)
			{
				i++;
				save_UINT32(buf[0], bufOffset + i, SBUtils.swapUInt32(get_UINT32(buf[0], bufOffset + i)));
				if (stop <= i)
					break;
			}
		}
	}

	/**
	 * Reverses all 8 bytes by swapping each 32-bit half and exchanging the halves.
	 */
	final static long swapUInt64(long Value)
	{
		long result;
		result =  ((((SBUtils.swapUInt32((int)(Value))))& 0xffffffffl) << 32) |  ((long)((((SBUtils.swapUInt32((int)((Value) >>> 32)))))) & 0xffffffffl);
		return result;
	}

	/**
	 * Applies swapUInt64 to len longs starting at element bufOffset.
	 */
	final static void endian_Convert_if_LE_8(long[][] buf, int bufOffset, int len)
	{
		int i;
		i = -1;
		int stop = len - 1;
		if (stop >= 0)
		{
			while (true)
			{
				i++;
				buf[0][bufOffset + i] = swapUInt64(buf[0][bufOffset + i]);
				if (stop <= i)
					break;
			}
		}
	}

	/**
	 * Copies the first 44 words of key_schedule, fills all of ctx.NH_Key from kdf selector 1, then
	 * byte-swaps each key word so that little-endian get_UINT32 reads give the big-endian words of
	 * the kdf output.
	 */
	final static void nh_Init(TNHContext ctx, int[] key_schedule)
	{
		int[] ctxCache = new int[44];
		system.fpc_copy_shallow_array(key_schedule, ctxCache, -1, -1);

		byte[][] local = new byte[1][];
		system.fpc_initialize_array_dynarr(local, 0);
		local[0] = ctx.NH_Key;
		kdf(local, ctxCache, 1, ctx.NH_Key != null ? ctx.NH_Key.length : 0);
		ctx.NH_Key = local[0];

		byte[][] local2 = new byte[1][];
		system.fpc_initialize_array_dynarr(local2, 0);
		local2[0] = ctx.NH_Key;
		endian_Convert_if_LE_4(local2, 0, (ctx.NH_Key != null ? ctx.NH_Key.length : 0) >>> 2);
		ctx.NH_Key = local2[0];

		// Reset comes last, so the context starts with an empty buffer and zero accumulators.
		nh_Reset(ctx);
	}

	/**
	 * Word index + D from byte offset Dx of the data held in the frame.
	 */
	final public static int nhAux4GetBuf(UMACFrame103 frame, int index)
	{
		return get_UINT32(frame.Buf, frame.Dx, index + frame.D);
	}

	final public static int nhAux4GetKey(UMACFrame103 frame, int index)
	{
		return get_UINT32(frame.NH_Key, frame.Kx, index + frame.K);
	}

	/**
	 * One-stream NH over len/32 chunks of 32 bytes, with any tail under 32 bytes ignored. Each
	 * chunk adds four products (k[i]+m[i])*(k[i+4]+m[i+4]) to y[0][0], modulo 2^64.
	 */
	final static void nh_Aux4(byte[] kp, int kpOffset, byte[] dp, int dpOffset, long[][] y, int len)
	{
		UMACFrame103 frame = new UMACFrame103();

		frame.NH_Key = kp;
		frame.Buf = dp;

		int h = len >>> 5;
		frame.Kx = kpOffset;
		frame.Dx = dpOffset;
		frame.K = 0;
		frame.D = 0;

		long res = y[0][0];
		while (h > 0)
		{
			// The int sums wrap modulo 2^32 before mult64 zero-extends them, giving a 64-bit
			// unsigned product that is added with 64-bit wraparound.
			res += mult64(nhAux4GetKey(frame, 0) + nhAux4GetBuf(frame, 0), nhAux4GetKey(frame, 4) + nhAux4GetBuf(frame, 4));
			res += mult64(nhAux4GetKey(frame, 1) + nhAux4GetBuf(frame, 1), nhAux4GetKey(frame, 5) + nhAux4GetBuf(frame, 5));
			res += mult64(nhAux4GetKey(frame, 2) + nhAux4GetBuf(frame, 2), nhAux4GetKey(frame, 6) + nhAux4GetBuf(frame, 6));
			res += mult64(nhAux4GetKey(frame, 3) + nhAux4GetBuf(frame, 3), nhAux4GetKey(frame, 7) + nhAux4GetBuf(frame, 7));

			// Data and key advance together by 8 words (32 bytes) per chunk.
			frame.D += 8;
			frame.K += 8;
			h--;
		}

		y[0][0] = res;
	}

	final public static int nhAux8GetBuf(UMACFrame109 frame, int index)
	{
		return get_UINT32(frame.Buf, frame.Dx, index + frame.D);
	}

	final public static int nhAux8GetKey(UMACFrame109 frame, int index)
	{
		return get_UINT32(frame.NH_Key, frame.Kx, index + frame.K);
	}

	/**
	 * Two-stream NH: stream 1 uses the key shifted by 4 words (16 bytes) against the same data, so
	 * the key must reach 8 bytes beyond what stream 0 reads.
	 */
	final static void nh_Aux8(byte[] kp, int kpOffset, byte[] dp, int dpOffset, long[][] y, int len)
	{
		long res0;
		long res1;

		UMACFrame109 frame = new UMACFrame109();

		frame.NH_Key = kp;
		frame.Buf = dp;

		int h = len >>> 5;
		frame.Kx = kpOffset;
		frame.Dx = dpOffset;

		frame.K = 0;
		frame.D = 0;

		long[] res = y[0];
		res0 = res[0];
		res1 = res[1];
		// Keys 0..3 are cached and refreshed from words 8..11 before K advances by 8, which makes
		// them the next chunk's words 0..3.
		int key0 = nhAux8GetKey(frame, 0);
		int key1 = nhAux8GetKey(frame, 1);
		int key2 = nhAux8GetKey(frame, 2);
		int key3 = nhAux8GetKey(frame, 3);

		while (h > 0)
		{
			res0 += mult64(key0 + nhAux8GetBuf(frame, 0), nhAux8GetKey(frame, 4) + nhAux8GetBuf(frame, 4));
			res1 += mult64(nhAux8GetKey(frame, 4) + nhAux8GetBuf(frame, 0), nhAux8GetKey(frame, 8) + nhAux8GetBuf(frame, 4));

			res0 += mult64(key1 + nhAux8GetBuf(frame, 1), nhAux8GetKey(frame, 5) + nhAux8GetBuf(frame, 5));
			res1 += mult64(nhAux8GetKey(frame, 5) + nhAux8GetBuf(frame, 1), nhAux8GetKey(frame, 9) + nhAux8GetBuf(frame, 5));

			res0 += mult64(key2 + nhAux8GetBuf(frame, 2), nhAux8GetKey(frame, 6) + nhAux8GetBuf(frame, 6));
			res1 += mult64(nhAux8GetKey(frame, 6) + nhAux8GetBuf(frame, 2), nhAux8GetKey(frame, 10) + nhAux8GetBuf(frame, 6));

			res0 += mult64(key3 + nhAux8GetBuf(frame, 3), nhAux8GetKey(frame, 7) + nhAux8GetBuf(frame, 7));
			res1 += mult64(nhAux8GetKey(frame, 7) + nhAux8GetBuf(frame, 3), nhAux8GetKey(frame, 11) + nhAux8GetBuf(frame, 7));

			key0 = nhAux8GetKey(frame, 8);
			key1 = nhAux8GetKey(frame, 9);
			key2 = nhAux8GetKey(frame, 10);
			key3 = nhAux8GetKey(frame, 11);

			frame.D += 8;
			frame.K += 8;
			h--;
		}

		y[0][0] = res0;
		y[0][1] = res1;
	}

	final public static int nhAux12GetBuf(UMACFrame115 frame, int index)
	{
		return get_UINT32(frame.Buf, frame.Dx, index + frame.D);
	}

	final public static int nhAux12GetKey(UMACFrame115 frame, int index)
	{
		return get_UINT32(frame.NH_Key, frame.Kx, index + frame.K);
	}

	/**
	 * Three-stream NH with key offsets of 0, 4 and 8 words, so key words 0..15 relative to K are
	 * read per chunk.
	 */
	final static void nh_Aux12(byte[] kp, int kpOffset, byte[] dp, int dpOffset, long[][] y, int len)
	{
		long res0;
		long res1;
		long res2;

		UMACFrame115 frame = new UMACFrame115();

		frame.NH_Key = kp;
		frame.Buf = dp;

		int h = len >>> 5;
		frame.Kx = kpOffset;
		frame.Dx = dpOffset;

		frame.K = 0;
		frame.D = 0;

		long[] res = y[0];
		res0 = res[0];
		res1 = res[1];
		res2 = res[2];
		int key0 = nhAux12GetKey(frame, 0);
		int key1 = nhAux12GetKey(frame, 1);
		int key2 = nhAux12GetKey(frame, 2);
		int key3 = nhAux12GetKey(frame, 3);
		int key4 = nhAux12GetKey(frame, 4);
		int key5 = nhAux12GetKey(frame, 5);
		int key6 = nhAux12GetKey(frame, 6);
		int key7 = nhAux12GetKey(frame, 7);

		while (h > 0)
		{
			int key8 = nhAux12GetKey(frame, 8);
			int key9 = nhAux12GetKey(frame, 9);
			int key10 = nhAux12GetKey(frame, 10);
			int key11 = nhAux12GetKey(frame, 11);
			int key12 = nhAux12GetKey(frame, 12);
			int key13 = nhAux12GetKey(frame, 13);
			int key14 = nhAux12GetKey(frame, 14);
			int key15 = nhAux12GetKey(frame, 15);

			res0 += mult64(key0 + nhAux12GetBuf(frame, 0), key4 + nhAux12GetBuf(frame, 4));
			res1 += mult64(key4 + nhAux12GetBuf(frame, 0), key8 + nhAux12GetBuf(frame, 4));
			res2 += mult64(key8 + nhAux12GetBuf(frame, 0), key12 + nhAux12GetBuf(frame, 4));

			res0 += mult64(key1 + nhAux12GetBuf(frame, 1), key5 + nhAux12GetBuf(frame, 5));
			res1 += mult64(key5 + nhAux12GetBuf(frame, 1), key9 + nhAux12GetBuf(frame, 5));
			res2 += mult64(key9 + nhAux12GetBuf(frame, 1), key13 + nhAux12GetBuf(frame, 5));

			res0 += mult64(key2 + nhAux12GetBuf(frame, 2), key6 + nhAux12GetBuf(frame, 6));
			res1 += mult64(key6 + nhAux12GetBuf(frame, 2), key10 + nhAux12GetBuf(frame, 6));
			res2 += mult64(key10 + nhAux12GetBuf(frame, 2), key14 + nhAux12GetBuf(frame, 6));

			res0 += mult64(key3 + nhAux12GetBuf(frame, 3), key7 + nhAux12GetBuf(frame, 7));
			res1 += mult64(key7 + nhAux12GetBuf(frame, 3), key11 + nhAux12GetBuf(frame, 7));
			res2 += mult64(key11 + nhAux12GetBuf(frame, 3), key15 + nhAux12GetBuf(frame, 7));

			// Words 8..15 of this chunk become words 0..7 of the next once K advances by 8.
			key0 = nhAux12GetKey(frame, 8);
			key4 = nhAux12GetKey(frame, 12);
			key1 = nhAux12GetKey(frame, 9);
			key5 = nhAux12GetKey(frame, 13);
			key2 = nhAux12GetKey(frame, 10);
			key6 = nhAux12GetKey(frame, 14);
			key3 = nhAux12GetKey(frame, 11);
			key7 = nhAux12GetKey(frame, 15);
			frame.D += 8;
			frame.K += 8;
			h--;
		}

		y[0][0] = res0;
		y[0][1] = res1;
		y[0][2] = res2;
	}

	final public static int nhAux16GetBuf(UMACFrame121 frame, int index)
	{
		return get_UINT32(frame.Buf, frame.Dx, index + frame.D);
	}

	final public static int nhAux16GetKey(UMACFrame121 frame, int index)
	{
		return get_UINT32(frame.NH_Key, frame.Kx, index + frame.K);
	}

	/**
	 * Four-stream NH with key offsets of 0, 4, 8 and 12 words, so key words 0..19 relative to K
	 * are read per chunk. The sliding cache keeps words 0..11 for the next chunk.
	 */
	final static void nh_Aux16(byte[] kp, int kpOffset, byte[] dp, int dpOffset, long[][] y, int len)
	{
		long res0;
		long res1;
		long res2;
		long res3;

		UMACFrame121 frame = new UMACFrame121();

		frame.NH_Key = kp;
		frame.Buf = dp;

		int h = len >>> 5;
		frame.Kx = kpOffset;
		frame.Dx = dpOffset;

		frame.K = 0;
		frame.D = 0;

		long[] res = y[0];
		res0 = res[0];
		res1 = res[1];
		res2 = res[2];
		res3 = res[3];

		int key0 = nhAux16GetKey(frame, 0);
		int key1 = nhAux16GetKey(frame, 1);
		int key2 = nhAux16GetKey(frame, 2);
		int key3 = nhAux16GetKey(frame, 3);
		int key4 = nhAux16GetKey(frame, 4);
		int key5 = nhAux16GetKey(frame, 5);
		int key6 = nhAux16GetKey(frame, 6);
		int key7 = nhAux16GetKey(frame, 7);
		int key8 = nhAux16GetKey(frame, 8);
		int key9 = nhAux16GetKey(frame, 9);
		int key10 = nhAux16GetKey(frame, 10);
		int key11 = nhAux16GetKey(frame, 11);

		while (h > 0)
		{
			int key12 = nhAux16GetKey(frame, 12);
			int key13 = nhAux16GetKey(frame, 13);
			int key14 = nhAux16GetKey(frame, 14);
			int key15 = nhAux16GetKey(frame, 15);
			int key16 = nhAux16GetKey(frame, 16);
			int key17 = nhAux16GetKey(frame, 17);
			int key18 = nhAux16GetKey(frame, 18);
			int key19 = nhAux16GetKey(frame, 19);

			res0 += mult64(key0 + nhAux16GetBuf(frame, 0), key4 + nhAux16GetBuf(frame, 4));
			res1 += mult64(key4 + nhAux16GetBuf(frame, 0), key8 + nhAux16GetBuf(frame, 4));
			res2 += mult64(key8 + nhAux16GetBuf(frame, 0), key12 + nhAux16GetBuf(frame, 4));
			res3 += mult64(key12 + nhAux16GetBuf(frame, 0), key16 + nhAux16GetBuf(frame, 4));

			res0 += mult64(key1 + nhAux16GetBuf(frame, 1), key5 + nhAux16GetBuf(frame, 5));
			res1 += mult64(key5 + nhAux16GetBuf(frame, 1), key9 + nhAux16GetBuf(frame, 5));
			res2 += mult64(key9 + nhAux16GetBuf(frame, 1), key13 + nhAux16GetBuf(frame, 5));
			res3 += mult64(key13 + nhAux16GetBuf(frame, 1), key17 + nhAux16GetBuf(frame, 5));

			res0 += mult64(key2 + nhAux16GetBuf(frame, 2), key6 + nhAux16GetBuf(frame, 6));
			res1 += mult64(key6 + nhAux16GetBuf(frame, 2), key10 + nhAux16GetBuf(frame, 6));
			res2 += mult64(key10 + nhAux16GetBuf(frame, 2), key14 + nhAux16GetBuf(frame, 6));
			res3 += mult64(key14 + nhAux16GetBuf(frame, 2), key18 + nhAux16GetBuf(frame, 6));

			res0 += mult64(key3 + nhAux16GetBuf(frame, 3), key7 + nhAux16GetBuf(frame, 7));
			res1 += mult64(key7 + nhAux16GetBuf(frame, 3), key11 + nhAux16GetBuf(frame, 7));
			res2 += mult64(key11 + nhAux16GetBuf(frame, 3), key15 + nhAux16GetBuf(frame, 7));
			res3 += mult64(key15 + nhAux16GetBuf(frame, 3), key19 + nhAux16GetBuf(frame, 7));

			key0 = nhAux16GetKey(frame, 8);
			key4 = nhAux16GetKey(frame, 12);
			key8 = nhAux16GetKey(frame, 16);
			key1 = nhAux16GetKey(frame, 9);
			key5 = nhAux16GetKey(frame, 13);
			key9 = nhAux16GetKey(frame, 17);

			key2 = nhAux16GetKey(frame, 10);
			key6 = nhAux16GetKey(frame, 14);
			key10 = nhAux16GetKey(frame, 18);
			key3 = nhAux16GetKey(frame, 11);
			key7 = nhAux16GetKey(frame, 15);
			key11 = nhAux16GetKey(frame, 19);
			frame.D += 8;
			frame.K += 8;
			h--;
		}

		y[0][0] = res0;
		y[0][1] = res1;
		y[0][2] = res2;
		y[0][3] = res3;
	}

	/**
	 * Chooses the stream count from the tag length in bytes (4, 8, 12 or 16 gives 1 to 4 streams),
	 * and y[0] must hold that many accumulators. Any other value leaves y unchanged.
	 */
	final static void nh_Aux(byte[] kp, int kpOffset, byte[] dp, int dpOffset, long[][] y, int len, int bytes_Hashed_Mod)
	{
		switch (bytes_Hashed_Mod)
		{
			case 4:

				long[][] local = new long[1][];
				system.fpc_initialize_array_dynarr(local, 0);
				local[0] = y[0];
				nh_Aux4(kp, kpOffset, dp, dpOffset, local, len);
				y[0] = local[0];
				break;

			case 8:

				long[][] local1 = new long[1][];
				system.fpc_initialize_array_dynarr(local1, 0);
				local1[0] = y[0];
				nh_Aux8(kp, kpOffset, dp, dpOffset, local1, len);
				y[0] = local1[0];
				break;

			case 12:

				long[][] local2 = new long[1][];
				system.fpc_initialize_array_dynarr(local2, 0);
				local2[0] = y[0];
				nh_Aux12(kp, kpOffset, dp, dpOffset, local2, len);
				y[0] = local2[0];
				break;

			case 16:

				long[][] local3 = new long[1][];
				system.fpc_initialize_array_dynarr(local3, 0);
				local3[0] = y[0];
				nh_Aux16(kp, kpOffset, dp, dpOffset, local3, len);
				y[0] = local3[0];
				break;
		}
	}

	/**
	 * The key byte offset is Bytes_Hashed, so each chunk meets the key bytes matching its position
	 * in the message; callers must update Bytes_Hashed after each transform.
	 */
	final static void nh_Transform(TNHContext ctx, byte[] buf, int bufOffset, int len, int bytes_Hashed_Mod)
	{
		long[][] local3 = new long[1][];
		system.fpc_initialize_array_dynarr(local3, 0);
		local3[0] = ctx.State;
		nh_Aux(ctx.NH_Key, ctx.Bytes_Hashed, buf, bufOffset, local3, len, bytes_Hashed_Mod);
		ctx.State = local3[0];
	}

	/**
	 * Buffers input in ctx.Data and passes only whole 64-byte blocks to NH. For example, used 40
	 * and len 100: 24 bytes fill the buffer and are hashed, then 64 bytes are hashed straight from
	 * buf, and 12 bytes are left buffered.
	 */
	final static void nh_Update(TNHContext ctx, byte[] buf, int bufOffset, int len, int bytes_Hashed_Mod)
	{
		int ofs = 0;

		int used = ctx.Next_Data_Empty;
		int free = HASH_BUF_BYTES - used;

		// unsigned comparisons
		if ((used + len ^ 0x80000000) >= (0x80000000 + HASH_BUF_BYTES))
		{
			// This holds when used is non-zero; a partial buffer has to be completed and hashed
			// first so the data stays in order.
			if ((used ^ 0x80000000) > 0x80000000)
			{
				free = HASH_BUF_BYTES - used;

				SBBufferUtils.sbMove(buf, bufOffset + ofs, ctx.Data, used, free);
				nh_Transform(ctx, ctx.Data, 0, HASH_BUF_BYTES, bytes_Hashed_Mod);

				len -= free;
				ctx.Bytes_Hashed += HASH_BUF_BYTES;
				ofs += free;
			}

			used = 0;

			if ((len ^ 0x80000000) >= (0x80000000 + HASH_BUF_BYTES))
			{
				// Rounds len down to a multiple of 64; this relies on HASH_BUF_BYTES being a power
				// of two.
				free = len & (~(HASH_BUF_BYTES - 1));
				nh_Transform(ctx, buf, bufOffset + ofs, free, bytes_Hashed_Mod);
				len -= free;
				ctx.Bytes_Hashed += free;
				ofs += free;
			}
		}

		// Whatever is left (under 64 bytes) goes to the buffer, which starts at 0 whenever a
		// transform ran above.
		SBBufferUtils.sbMove(buf, bufOffset + ofs, ctx.Data, used, len);
		ctx.Next_Data_Empty = used + len;
	}

	/**
	 * Flushes the buffered tail, writes State[i] plus the message length in bits into res[0] as
	 * little-endian 64-bit words, then resets the context.
	 */
	final static void nh_Final(TNHContext ctx, byte[][] res, int bytes_Hashed_Mod)
	{
		if (ctx.Next_Data_Empty == 0)
		{
			// An empty message is hashed as one 32-byte zero block, and Bytes_Hashed stays 0.
			if (ctx.Bytes_Hashed == 0)
			{
				clear_Array(ctx.Data, 0, L1_PAD_BOUNDARY);
				nh_Transform(ctx, ctx.Data, 0, L1_PAD_BOUNDARY, bytes_Hashed_Mod);
			}
		}
		else
		{
			// Rounds the tail up to a multiple of 32: a tail of 45 bytes gives pad 19 + 45 = 64,
			// and 19 zero bytes are added.
			int pad = (ctx.Next_Data_Empty & 31) != 0 ? (31 - (ctx.Next_Data_Empty & 31)) + 1 : 0;
			pad += ctx.Next_Data_Empty;
			SBBufferUtils.zeroBytes(ctx.Data, ctx.Next_Data_Empty, pad - ctx.Next_Data_Empty);

			nh_Transform(ctx, ctx.Data, 0, pad, bytes_Hashed_Mod);
			// Only the real tail length is counted, so the padding does not change the length
			// added below.
			ctx.Bytes_Hashed += ctx.Next_Data_Empty;
		}

		long local = ctx.Bytes_Hashed << 3;

		int i;
		i = -1;
		int stop = (ctx.State != null ? ctx.State.length : 0) - 1;
		if (stop >= 0)
		{
			while (true)
			{
				i++;
				save_UINT64(res[0], i, local + ctx.State[i]);
				if (stop <= i)
					break;
			}
		}

		nh_Reset(ctx);
	}

	/**
	 * One-shot NH over len bytes of buf from key offset 0, with no buffering; len should be a
	 * multiple of 32 because shorter tails are ignored.
	 */
	final static void nh(TNHContext ctx, byte[] buf, int bufOffset, int len, int index, byte[][] res, int bytes_Hashed_Mod)
	{
		int i;
		long[] partial = new long[]{};
		partial = SBBufferUtils.newUInt64Array(bytes_Hashed_Mod >>> 2);

		// Each accumulator starts at index*8 in its low 32 bits, in place of the bit length that
		// nh_Final adds at the end.
		long local = index << 3;
		i = -1;
		int stop = (partial != null ? partial.length : 0) - 1;
		if (stop >= 0)
		{
			while (true)
			{
				i++;
				partial[i] = 0xffffffffl & local;
				if (stop <= i)
					break;
			}
		}

		long[][] local3 = new long[1][];
		system.fpc_initialize_array_dynarr(local3, 0);
		local3[0] = partial;
		nh_Aux(ctx.NH_Key, 0, buf, bufOffset, local3, len, bytes_Hashed_Mod);
		partial = local3[0];

		i = -1;
		stop = (partial != null ? partial.length : 0) - 1;
		if (stop >= 0)
		{
			while (true)
			{
				i++;
				save_UINT64(res[0], i, partial[i]);
				if (stop <= i)
					break;
			}
		}
	}

	/**
	 * Returns a value congruent to cur*k + m modulo p = 2^64-59, built from 32-bit halves. It may
	 * still be at least p, so ip_Long reduces it once more.
	 */
	final static long poly64(long cur, long k, long m)
	{
		long t;
		long r;
		t = k >>> 32;
		r = (t)& 0xffffffffl;
		long ku = r;
		t = k;
		r = (t)& 0xffffffffl;
		long kl = r;
		t = cur >>> 32;
		r = (t)& 0xffffffffl;
		long cu = r;
		t = cur;
		r = (t)& 0xffffffffl;
		long cl = r;

		// Middle cross terms, each scaled by 2^32 in the full product.
		long ac = mult64((int)(cu), (int)(kl)) + mult64((int)(ku), (int)(cl));

		// The ku*cu term and the high half of the cross terms are multiples of 2^64, and 2^64 is
		// congruent to 59 mod p, so they are folded in by multiplying by 59.
		r =  mult64((int)(ku), (int)(cu));
		t = ac >>> 32;
		r +=  t & 0xffffffffl;
		r *=  59;
		r +=  mult64((int)(kl), (int)(cl));
		t =  ((ac) << 32);
		r +=  t;

		// An unsigned wrap past 2^64 drops a 2^64, which is given back as 59.
		if (cmp64(r,  t) < 0)
			r +=  59;

		r +=  m;

		if (cmp64(r, m) < 0)
			r +=  59;

		return r;
	}

	/**
	 * Feeds each of the dim 64-bit NH results in res[0] into its stream's accumulator with that
	 * stream's key.
	 */
	final static void poly_Hash(TUHASHContext ctx, byte[][] res, int dim)
	{
		int i;
		i = -1;
		int stop = dim - 1;
		if (stop >= 0)
		{
			while (true)
			{
				i++;
				// Words whose top 32 bits are all ones are hashed in two steps: first the marker
				// p-1 (2^64-60), then the word minus 59. For example, 0xFFFFFFFF00000005 becomes
				// the marker followed by 0xFFFFFFFEFFFFFFCA.
				if ((get_UINT64(res[0], i) >>> 32) != 0xffffffffl)
				{
					long local = get_UINT64(res[0], i);
					ctx.Poly_Accum[i] = poly64(ctx.Poly_Accum[i], ctx.Poly_Key_8[i], local);
				}
				else
				{
					long local = negPrime64 - 1;
					ctx.Poly_Accum[i] = poly64(ctx.Poly_Accum[i], ctx.Poly_Key_8[i], local);

					long local_1 = get_UINT64(res[0], i);
					ctx.Poly_Accum[i] = poly64(ctx.Poly_Accum[i], ctx.Poly_Key_8[i], local_1 - 59);
				}

				if (stop <= i)
					break;
			}
		}
	}

	/**
	 * Adds to t the inner product of four keys with the 16-bit pieces of d, most significant piece
	 * first, all modulo 2^64.
	 */
	final static long ip_Aux(long t, long[] k, int kOffset, long d)
	{
		t += k[kOffset] * (((d >>> 48) & 0xffff));
		t += k[kOffset + 1] * (((d >>> 32) & 0xffff));
		t += k[kOffset + 2] * (((d >>> 16) & 0xffff));
		t += k[kOffset + 3] * (((d) & 0xffff));

		return t;
	}

	/**
	 * Inner-product stage for input that skipped the poly stage: it reads 64-bit word i of mp
	 * straight away and writes one big-endian 32-bit result per stream at byte 4*i of res[0].
	 */
	final static void ip_Short(TUHASHContext ctx, byte[] mp, byte[][] res, int len)
	{
		int local = 2;
		int local1 = 2;
		int i;
		i = -1;
		// len is the tag length in bytes, so len/4 streams are run, and the sign-bit flip lets the
		// end test compare unsigned values.
		int stop = (len >>> local1) - 1 ^ 0x80000000;
		if (stop >= 0x80000000)
		{
			while (true)
			{
				i++;

				long t = 0;
				int lpi = get_UINT32(ctx.IP_Trans, i) & 0xffffffff;

				// Each stream uses its own 4 keys, starting at IP_Keys[4*i].
				t = ip_Aux(t, ctx.IP_Keys, i << local, get_UINT64(mp, i));

				byte[] local_1 = res[0];
				int local_2 = i << local1;
				int local_4 = ip_Reduce_P36(t) ^ lpi;

				store_UINT32_REVERSED(local_1, local_2, local_4);

				if (stop <= (i ^ 0x80000000))
					break;
			}
		}
	}

	/**
	 * Same output as ip_Short, but each accumulator from poly_Hash is first brought below 2^64-59
	 * with one subtraction.
	 */
	final static void ip_Long(TUHASHContext ctx, byte[][] res, int dim)
	{
		int lpi;
		int local;
		int local1;
		int i;
		local1 = 2;
		local = 2;

		i = -1;
		int stop = dim - 1;

		if (stop >= 0)
		{
			while (true)
			{
				i++;
				long t = 0;

				// reduce the accumulator below p64
				if (cmp64(ctx.Poly_Accum[i], negPrime64) >= 0)
					ctx.Poly_Accum[i] -= negPrime64;

				lpi = get_UINT32(ctx.IP_Trans, i) & 0xffffffff;

				// inner product with the IP keys
				t = ip_Aux(t, ctx.IP_Keys, i << local1,  ctx.Poly_Accum[i]);

				byte[] local_1 = res[0];
				int local_2 = i << local;
				int local_4 = ip_Reduce_P36(t) ^ lpi;

				store_UINT32_REVERSED(local_1, local_2, local_4);
				if (stop <= i)
					break;
			}
		}
	}

	/**
	 * Unsigned x mod p by binary long division: each of the 64 rounds shifts in the next bit of x
	 * from the top and subtracts p when the remainder reaches p. For example, x 10 and p 3 give 1.
	 */
	final static long calc_MOD(long x, long p)
	{
		long result = 0;
		int i = 0;

		do
		{
			i++;
			result = (result << 1) | ((x >>> 63) & 0x1);
			// unsigned comparison
			if ((p ^ 0x8000000000000000L) <= (result ^ 0x8000000000000000L))
				result -= p;
			x <<= 1;
		}
		while (64 > i);

		return result;
	}

	// unsigned 64-bit comparison
	final static int cmp64(long a, long b)
	{
		// Returns -1, 0 or 1 for a below, equal to or above b as unsigned values; for example, -1L
		// compares above 1L.
		return ((b ^ 0x8000000000000000L) >= (a ^ 0x8000000000000000L)) ? ((b != a) ? -1 : 0) : 1;
	}

	/**
	 * Reduces t toward 2^36-5 using 2^36 congruent to 5: t = 2^36 + 3 gives 3 + 5 = 8. One
	 * conditional subtraction follows, and only the low 32 bits are returned.
	 */
	final static int ip_Reduce_P36(long t)
	{
		int local = 0;
		long r;
		r =  ((t) & mask36);
		long t1;
		t1 =  ((t) >>> 36);
		r +=  t1 * 5;

		if (cmp64(r, prime36) >= 0)
			r -=  prime36;

		local = (int)(r);
		return local;
	}

	/**
	 * Unsigned 32 by 32 to 64-bit product. The ints are zero-extended, so mult64(-1, 2) is
	 * 0x1FFFFFFFE.
	 */
	final static long mult64(int a, int b)
	{
		long localA = a & 0xffffffffl;
		long localB = b & 0xffffffffl;

		return localA * localB;
	}
}
