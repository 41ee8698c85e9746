/*
 * Computes SHA-224, SHA-256, SHA-384 and SHA-512 digests, either by streaming (initialize, then
 * hash any number of times, then finalize) or with one-shot helpers that run those three steps on
 * a fresh context. SHA-224 and SHA-256 share TSHA256Context, blockSHA256 and the SHA256K table,
 * and differ only in starting state and in how much of the final state is kept. SHA-384 and
 * SHA-512 share TSHA512Context, blockSHA512 and SHA512K in the same way. The hash methods collect
 * input in the context's Buffer and compress each full block, and finalize pads the leftover
 * bytes, appends the bit length and compresses once or twice. A context must be initialized before
 * its first hash call.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public final class SBSHA2
{
	/**
	 * Indexed by round number in blockSHA256, so it must hold all 64 entries the static block
	 * loads.
	 */
	static int[] SHA256K = new int[64];
	/**
	 * Indexed by round number in blockSHA512, which runs 80 rounds.
	 */
	static long[] SHA512K = new long[80];

	// Round constants are unpacked from the encoded constant strings
	static
	{
		system.fpc_tcon_cardinal_array_from_string("\u428a\u2f98\u7137\u4491\ub5c0\ufbcf\ue9b5\udba5\u3956\uc25b\u59f1\u11f1\u923f\u82a4\uab1c\u5ed5\ud807\uaa98\u1283\u5b01\u2431\u85be\u550c\u7dc3\u72be\u5d74\u80de\ub1fe\u9bdc\u06a7\uc19b\uf174\ue49b\u69c1\uefbe\u4786\u0fc1\u9dc6\u240c\ua1cc\u2de9\u2c6f\u4a74\u84aa\u5cb0\ua9dc\u76f9\u88da\u983e\u5152\ua831\uc66d\ub003\u27c8\ubf59\u7fc7\uc6e0\u0bf3\ud5a7\u9147\u06ca\u6351\u1429\u2967\u27b7\u0a85\u2e1b\u2138\u4d2c\u6dfc\u5338\u0d13\u650a\u7354\u766a\u0abb\u81c2\uc92e\u9272\u2c85\ua2bf\ue8a1\ua81a\u664b\uc24b\u8b70\uc76c\u51a3\ud192\ue819\ud699\u0624\uf40e\u3585\u106a\ua070\u19a4\uc116\u1e37\u6c08\u2748\u774c\u34b0\ubcb5\u391c\u0cb3\u4ed8\uaa4a\u5b9c\uca4f\u682e\u6ff3\u748f\u82ee\u78a5\u636f\u84c8\u7814\u8cc7\u0208\u90be\ufffa\ua450\u6ceb\ubef9\ua3f7\uc671\u78f2",
				SHA256K, 0, 64);
		system.fpc_tcon_qword_array_from_string("\u428a\u2f98\ud728\uae22\u7137\u4491\u23ef\u65cd\ub5c0\ufbcf\uec4d\u3b2f\ue9b5\udba5\u8189\udbbc\u3956\uc25b\uf348\ub538\u59f1\u11f1\ub605\ud019\u923f\u82a4\uaf19\u4f9b\uab1c\u5ed5\uda6d\u8118\ud807\uaa98\ua303\u0242\u1283\u5b01\u4570\u6fbe\u2431\u85be\u4ee4\ub28c\u550c\u7dc3\ud5ff\ub4e2\u72be\u5d74\uf27b\u896f\u80de\ub1fe\u3b16\u96b1\u9bdc\u06a7\u25c7\u1235\uc19b\uf174\ucf69\u2694\ue49b\u69c1\u9ef1\u4ad2\uefbe\u4786\u384f\u25e3\u0fc1\u9dc6\u8b8c\ud5b5\u240c\ua1cc\u77ac\u9c65\u2de9\u2c6f\u592b\u0275\u4a74\u84aa\u6ea6\ue483\u5cb0\ua9dc\ubd41\ufbd4\u76f9\u88da\u8311\u53b5\u983e\u5152\uee66\udfab\ua831\uc66d\u2db4\u3210\ub003\u27c8\u98fb\u213f\ubf59\u7fc7\ubeef\u0ee4\uc6e0\u0bf3\u3da8\u8fc2\ud5a7\u9147\u930a\ua725\u06ca\u6351\ue003\u826f\u1429\u2967\u0a0e\u6e70\u27b7\u0a85\u46d2\u2ffc\u2e1b\u2138\u5c26\uc926\u4d2c\u6dfc\u5ac4\u2aed\u5338\u0d13\u9d95\ub3df\u650a\u7354\u8baf\u63de\u766a\u0abb\u3c77\ub2a8\u81c2\uc92e\u47ed\uaee6\u9272\u2c85\u1482\u353b\ua2bf\ue8a1\u4cf1\u0364\ua81a\u664b\ubc42\u3001\uc24b\u8b70\ud0f8\u9791\uc76c\u51a3\u0654\ube30\ud192\ue819\ud6ef\u5218\ud699\u0624\u5565\ua910\uf40e\u3585\u5771\u202a\u106a\ua070\u32bb\ud1b8\u19a4\uc116\ub8d2\ud0c8\u1e37\u6c08\u5141\uab53\u2748\u774c\udf8e\ueb99\u34b0\ubcb5\ue19b\u48a8\u391c\u0cb3\uc5c9\u5a63\u4ed8\uaa4a\ue341\u8acb\u5b9c\uca4f\u7763\ue373\u682e\u6ff3\ud6b2\ub8a3\u748f\u82ee\u5def\ub2fc\u78a5\u636f\u4317\u2f60\u84c8\u7814\ua1f0\uab72\u8cc7\u0208\u1a64\u39ec\u90be\ufffa\u2363\u1e28\ua450\u6ceb\ude82\ubde9\ubef9\ua3f7\ub2c6\u7915\uc671\u78f2\ue372\u532b\uca27\u3ece\uea26\u619c\ud186\ub8c7\u21c0\uc207\ueada\u7dd6\ucde0\ueb1e\uf57d\u4f7f\uee6e\ud178\u06f0\u67aa\u7217\u6fba\u0a63\u7dc5\ua2c8\u98a6\u113f\u9804\ubef9\u0dae\u1b71\u0b35\u131c\u471b\u28db\u77f5\u2304\u7d84\u32ca\uab7b\u40c7\u2493\u3c9e\ube0a\u15c9\ubebc\u431d\u67c4\u9c10\u0d4c\u4cc5\ud4be\ucb3e\u42b6\u597f\u299c\ufc65\u7e2a\u5fcb\u6fab\u3ad6\ufaec\u6c44\u198c\u4a47\u5817",
				SHA512K, 0, 80);
	}

	/**
	 * Keeps the first seven 32-bit words of the 256-bit digest and drops D2; finalizeSHA224 uses
	 * this to shorten the output.
	 */
	static final TMessageDigest224 shaDigest256To224(TMessageDigest256 digest)
	{
		TMessageDigest224 result = new TMessageDigest224();
		result.A1 = digest.A1;
		result.B1 = digest.B1;
		result.C1 = digest.C1;
		result.D1 = digest.D1;
		result.A2 = digest.A2;
		result.B2 = digest.B2;
		result.C2 = digest.C2;
		return result;
	}

	/**
	 * Clears the byte count and the partial block, then loads the 224-bit starting state. A Buffer
	 * of the wrong length is replaced, and a 64-byte one is reused after being zeroed.
	 */
	public static final void initializeSHA224(TSHA256Context context)
	{
		context.Size = 0L;
		if (context.Buffer == null || context.Buffer.length != 64)
			 context.Buffer = SBBufferUtils.newByteArray(64);
		else
			SBBufferUtils.zeroBytes(context.Buffer);
		context.BufSize = 0;
		context.A = -1056596264;
		context.B = 914150663;
		context.C = 812702999;
		context.D = -150054599;
		context.E = -4191439;
		context.F = 1750603025;
		context.G = 1694076839;
		context.H = -1090891868;
	}

	/**
	 * The 224-bit variant feeds data exactly like the 256-bit one; only the starting state and the
	 * final truncation differ.
	 */
	public static final void hashSHA224(TSHA256Context context, byte[] buffer, int offset, int size)
	{
		hashSHA256(context, buffer, offset, size);
	}
	public static final TMessageDigest224 hashSHA224(byte[] buffer, int offset, int size)
	{
		TMessageDigest224 result = new TMessageDigest224();
		TSHA256Context context = new TSHA256Context();
		initializeSHA224(context);
		hashSHA224(context, buffer, offset, size);
		TMessageDigest224 digest;
		digest = finalizeSHA224(context);
		digest.fpcDeepCopy(result);
		return result;
	}

	/**
	 * Runs the full 256-bit finalization, which leaves the context in the same finished state, and
	 * then truncates the result to seven words.
	 */
	public static final TMessageDigest224 finalizeSHA224(TSHA256Context context)
	{
		TMessageDigest224 result = new TMessageDigest224();
		TMessageDigest256 fullDigest;
		fullDigest = finalizeSHA256(context);
		TMessageDigest224 digest;
		digest = shaDigest256To224(fullDigest);
		digest.fpcDeepCopy(result);
		return result;
	}

	public static final void initializeSHA256(TSHA256Context context)
	{
		context.Size = 0L;
		if (context.Buffer == null || context.Buffer.length != 64)
			 context.Buffer = SBBufferUtils.newByteArray(64);
		else
			SBBufferUtils.zeroBytes(context.Buffer);
		context.BufSize = 0;
		context.A = 1779033703;
		context.B = -1150833019;
		context.C = 1013904242;
		context.D = -1521486534;
		context.E = 1359893119;
		context.F = -1694144372;
		context.G = 528734635;
		context.H = 1541459225;
	}

	/**
	 * Compresses one 64-byte block starting at offset into the eight state words of context.
	 * localW is caller-supplied scratch of at least 64 ints; its contents on entry do not matter
	 * because every entry is written before it is read.
	 */
	static final void blockSHA256(byte[] buffer, int offset, TSHA256Context context, int[] localW)
	{
		int a;
		int b;
		int c;
		int d;
		int e;
		int f;
		int g;
		int h;
		int t1;
		int t2;
		int i;
		for (i = 0; i <= 15; i++)
		{
			// Loads the sixteen message words from consecutive 4-byte groups; the mask and casts
			// keep exactly the low 32 bits.
			localW[i] = (int)((long)(SBUtils.swapUInt32(buffer, (int)((long)offset + (long)4 * ((long)i)))) & 4294967295L);
		}
		for (i = 16; i <= 63; i++)
		{
			// A pair such as x << 15 | x >>> 17 is a right rotation by 17. The schedule is
			// extended to 64 words from words i-2, i-7, i-15 and i-16, and int addition wraps
			// modulo 2^32.
			t1 = (localW[i - 2] << 15 | localW[i - 2] >>> 17) ^ (localW[i - 2] << 13 | localW[i - 2] >>> 19) ^ localW[i - 2] >>> 10;
			t2 = localW[i - 15];
			t2 = (t2 << 25 | t2 >>> 7) ^ (t2 << 14 | t2 >>> 18) ^ t2 >>> 3;
			localW[i] = t1 + localW[i - 7] + t2 + localW[i - 16];
		}
		a = context.A;
		b = context.B;
		c = context.C;
		d = context.D;
		e = context.E;
		f = context.F;
		g = context.G;
		h = context.H;
		for (i = 0; i <= 63; i++)
		{
			// Rotates e right by 6, 11 and 25. t2 is the choose function: it takes the bits of f
			// where e is 1 and the bits of g where e is 0.
			t1 = (e << 26 | e >>> 6) ^ (e << 21 | e >>> 11) ^ (e << 7 | e >>> 25);
			t2 = g ^ (e & (f ^ g));
			t1 = t1 + t2 + SHA256K[i] + localW[i] + h;
			// Rotates a right by 2, 13 and 22, then adds the majority of a, b and c.
			t2 = (a << 30 | a >>> 2) ^ (a << 19 | a >>> 13) ^ (a << 10 | a >>> 22);
			t2 = t2 + (a & b ^ a & c ^ b & c);
			// Moves each working variable down one slot. The old h has already been folded into
			// t1, so it can be overwritten here.
			h = g;
			g = f;
			f = e;
			e = d + t1;
			d = c;
			c = b;
			b = a;
			a = t1 + t2;
		}
		// Adds the block result into the running state, so the output of each block depends on all
		// earlier blocks.
		context.A = context.A + a;
		context.B = context.B + b;
		context.C = context.C + c;
		context.D = context.D + d;
		context.E = context.E + e;
		context.F = context.F + f;
		context.G = context.G + g;
		context.H = context.H + h;
	}

	/**
	 * Adds size bytes from buffer at offset to the stream. Input first tops up a partial block in
	 * context.Buffer, whole 64-byte blocks are then compressed straight from the caller's array,
	 * and any tail under 64 bytes is kept in Buffer, with BufSize holding its length.
	 */
	public static final void hashSHA256(TSHA256Context context, byte[] buffer, int offset, int size)
	{
		int[] localW = new int[64];

		// An empty call changes nothing and never touches buffer, so a null array with size 0 is
		// accepted.
		if (size == 0)
			 return;
		// size and buffer counters are unsigned
		context.Size = context.Size + ((long)size & 4294967295L);
		if (context.BufSize != 0)
		{
			int _yield = 64 - context.BufSize;
			// Example: with BufSize 60, _yield is 4. A 3-byte call only grows BufSize to 63. A
			// 10-byte call copies 4 bytes, compresses Buffer, and continues with 6 bytes at offset
			// + 4.
			if (Integer.compareUnsigned(size, _yield) < 0)
			{
				SBBufferUtils.sbMove(buffer, offset, context.Buffer, context.BufSize, size);
				context.BufSize = context.BufSize + size;
				return;
			}
			else
			{
				SBBufferUtils.sbMove(buffer, offset, context.Buffer, context.BufSize, _yield);
				blockSHA256(context.Buffer, 0, context, localW);
				context.BufSize = 0;
				offset = offset + _yield;
				size = size - _yield;
			}
		}
		// Whole blocks skip Buffer entirely; after the loop, size is under 64 and becomes the new
		// BufSize.
		while (Integer.compareUnsigned(size, 64) >= 0)
		{
			blockSHA256(buffer, offset, context, localW);
			offset = offset + 64;
			size = size - 64;
		}
		context.BufSize = size;
		SBBufferUtils.sbMove(buffer, offset, context.Buffer, 0, size);
	}

	/**
	 * One-shot form: hashes a single range on a fresh context and fills result from the finalized
	 * digest through fpcDeepCopy.
	 */
	public static final TMessageDigest256 hashSHA256(byte[] buffer, int offset, int size)
	{
		TMessageDigest256 result = new TMessageDigest256();
		TSHA256Context context = new TSHA256Context();
		initializeSHA256(context);
		hashSHA256(context, buffer, offset, size);
		TMessageDigest256 digest;
		digest = finalizeSHA256(context);
		digest.fpcDeepCopy(result);
		return result;
	}

	/**
	 * Pads and compresses the buffered tail and returns the digest. The state words are left
	 * holding the final values, so the context must be initialized again before it hashes another
	 * message.
	 */
	public static final TMessageDigest256 finalizeSHA256(TSHA256Context context)
	{
		TMessageDigest256 result = new TMessageDigest256();
		int[] localW = new int[64];
		// Zeroed 128-byte scratch that can hold two blocks, because the marker byte and the 8-byte
		// length may not fit after the tail in a single block.
		byte[] localBuffer = (byte[])system.fpc_setlength_dynarr_generic(new byte[0], new byte[128], false, true);

		SBBufferUtils.zeroBytes(localBuffer);
		int padSize = 0;
		// Chooses padSize so that tail, padding and 8-byte length end exactly at 64 or 128.
		// BufSize 10 gives padSize 46 with the length at 56 and one block; BufSize 56 gives
		// padSize 64 with the length at 120 and two blocks; BufSize 60 gives padSize 60 and two
		// blocks.
		if (56 - context.BufSize <= 0)
			 padSize = 120 - context.BufSize;
		else
			 padSize = 56 - context.BufSize;
		if (context.BufSize != 0)
		{
			SBBufferUtils.sbMove(context.Buffer, 0, localBuffer, 0, context.BufSize);
		}
		// Size counts bytes, so multiplying by 8 gives the bit length, which fills the last 8
		// bytes. padSize is at least 1, so the length never overlaps the marker byte written next.
		SBBufferUtils.writeInt64ToByteArrayBE(context.Size * 8, localBuffer, padSize + context.BufSize);
		// The 0x80 marker directly follows the message bytes; everything between it and the length
		// stays zero from zeroBytes.
		localBuffer[context.BufSize] = (byte)128;
		int bufSize = context.BufSize + 8 + padSize;
		blockSHA256(localBuffer, 0, context, localW);
		// bufSize is 64 or 128; a second compression is needed only when the padding spilled into
		// the second block.
		if (bufSize > 64)
		{
			blockSHA256(localBuffer, 64, context, localW);
		}
		// Each state word is byte-swapped with swapUInt32 before being stored, with A to D going
		// to A1 to D1 and E to H going to A2 to D2.
		result.A1 = SBUtils.swapUInt32(context.A);
		result.B1 = SBUtils.swapUInt32(context.B);
		result.C1 = SBUtils.swapUInt32(context.C);
		result.D1 = SBUtils.swapUInt32(context.D);
		result.A2 = SBUtils.swapUInt32(context.E);
		result.B2 = SBUtils.swapUInt32(context.F);
		result.C2 = SBUtils.swapUInt32(context.G);
		result.D2 = SBUtils.swapUInt32(context.H);
		return result;
	}

	/**
	 * Same reset as initializeSHA256, but with a 128-byte Buffer and the 64-bit starting state for
	 * the 512-bit variant.
	 */
	public static final void initializeSHA512(TSHA512Context context)
	{
		context.Size = 0L;
		if (context.Buffer == null || context.Buffer.length != 128)
			 context.Buffer = SBBufferUtils.newByteArray(128);
		else
			SBBufferUtils.zeroBytes(context.Buffer);
		context.BufSize = 0;
		context.A = 7640891576956012808L;
		context.B = -4942790177534073029L;
		context.C = 4354685564936845355L;
		context.D = -6534734903238641935L;
		context.E = 5840696475078001361L;
		context.F = -7276294671716946913L;
		context.G = 2270897969802886507L;
		context.H = 6620516959819538809L;
	}

	/**
	 * A null array is hashed as empty input, since the size-0 call never reads the buffer.
	 */
	public static final TMessageDigest512 hashSHA512(byte[] buffer)
	{
		TMessageDigest512 result = new TMessageDigest512();
		if (buffer == null)
			 hashSHA512(buffer, 0, 0).fpcDeepCopy(result);
		else
			hashSHA512(buffer, 0, buffer.length).fpcDeepCopy(result);
		return result;
	}

	/**
	 * Same structure as blockSHA256 with 64-bit words, 128-byte blocks and 80 rounds; localW must
	 * hold at least 80 entries.
	 */
	static final void blockSHA512(byte[] buffer, int offset, TSHA512Context context, long[] localW)
	{
		long a;
		long b;
		long c;
		long d;
		long e;
		long f;
		long g;
		long h;
		long t1;
		long t2;
		int i;
		for (i = 0; i <= 15; i++)
		{
			// Loads sixteen 8-byte message words through swapInt64.
			localW[i] = SBUtils.swapInt64(buffer, (int)((long)offset + (long)8 * ((long)i)));
		}
		for (i = 16; i <= 79; i++)
		{
			// Rotates right by 19 and 61 and shifts right by 6 for word i-2; for word i-15 it
			// rotates by 1 and 8 and shifts by 7.
			t1 = (localW[i - 2] << 45 | localW[i - 2] >>> 19) ^ (localW[i - 2] << 3 | localW[i - 2] >>> 61) ^ localW[i - 2] >>> 6;
			t2 = localW[i - 15];
			t2 = (t2 << 63 | t2 >>> 1) ^ (t2 << 56 | t2 >>> 8) ^ t2 >>> 7;
			localW[i] = t1 + localW[i - 7] + t2 + localW[i - 16];
		}
		a = context.A;
		b = context.B;
		c = context.C;
		d = context.D;
		e = context.E;
		f = context.F;
		g = context.G;
		h = context.H;
		for (i = 0; i <= 79; i++)
		{
			// Rotates e right by 14, 18 and 41, and rotates a right by 28, 39 and 34 below; the
			// choose and majority steps match blockSHA256.
			t1 = (e << 50 | e >>> 14) ^ (e << 46 | e >>> 18) ^ (e << 23 | e >>> 41);
			t2 = g ^ (e & (f ^ g));
			t1 = t1 + t2 + SHA512K[i] + localW[i] + h;
			t2 = (a << 36 | a >>> 28) ^ (a << 25 | a >>> 39) ^ (a << 30 | a >>> 34);
			t2 = t2 + (a & b ^ a & c ^ b & c);
			h = g;
			g = f;
			f = e;
			e = d + t1;
			d = c;
			c = b;
			b = a;
			a = t1 + t2;
		}
		context.A = context.A + a;
		context.B = context.B + b;
		context.C = context.C + c;
		context.D = context.D + d;
		context.E = context.E + e;
		context.F = context.F + f;
		context.G = context.G + g;
		context.H = context.H + h;
	}

	/**
	 * Same buffering as the 256-bit hash, but with 128-byte blocks; for example, with BufSize 120,
	 * a 20-byte call completes the block with 8 bytes and leaves 12 in Buffer.
	 */
	public static final void hashSHA512(TSHA512Context context, byte[] buffer, int offset, int size)
	{
		long[] localW = new long[80];

		if (size == 0)
			 return;
		// size and buffer counters are unsigned
		context.Size = context.Size + ((long)size & 4294967295L);
		if (context.BufSize != 0)
		{
			int _yield = 128 - context.BufSize;
			if (Integer.compareUnsigned(size, _yield) < 0)
			{
				SBBufferUtils.sbMove(buffer, offset, context.Buffer, context.BufSize, size);
				context.BufSize = context.BufSize + size;
				return;
			}
			else
			{
				SBBufferUtils.sbMove(buffer, offset, context.Buffer, context.BufSize, _yield);
				blockSHA512(context.Buffer, 0, context, localW);
				context.BufSize = 0;
				offset = offset + _yield;
				size = size - _yield;
			}
		}
		while (Integer.compareUnsigned(size, 128) >= 0)
		{
			blockSHA512(buffer, offset, context, localW);
			offset = offset + 128;
			size = size - 128;
		}
		context.BufSize = size;
		SBBufferUtils.sbMove(buffer, offset, context.Buffer, 0, size);
	}

	/**
	 * One-shot 512-bit hash of a single range on a fresh context.
	 */
	public static final TMessageDigest512 hashSHA512(byte[] buffer, int offset, int size)
	{
		TMessageDigest512 result = new TMessageDigest512();
		TSHA512Context context = new TSHA512Context();

		initializeSHA512(context);
		hashSHA512(context, buffer, offset, size);
		TMessageDigest512 digest;
		digest = finalizeSHA512(context);
		digest.fpcDeepCopy(result);
		return result;
	}

	public static final TMessageDigest512 finalizeSHA512(TSHA512Context context)
	{
		TMessageDigest512 result = new TMessageDigest512();
		long[] localW = new long[80];
		// Zeroed 256-byte scratch so the padding can spill into a second 128-byte block.
		byte[] localBuffer = (byte[])system.fpc_setlength_dynarr_generic(new byte[0], new byte[256], false, true);

		SBBufferUtils.zeroBytes(localBuffer);
		int padSize = 0;
		// The length field is 16 bytes wide. Only its low 8 bytes are written, at 8 + BufSize +
		// padSize, and the high 8 stay zero. BufSize 100 gives padSize 12 and one block; BufSize
		// 112 gives padSize 128 and two blocks.
		if (112 - context.BufSize <= 0)
			 padSize = 240 - context.BufSize;
		else
			 padSize = 112 - context.BufSize;
		if (context.BufSize != 0)
		{
			SBBufferUtils.sbMove(context.Buffer, 0, localBuffer, 0, context.BufSize);
		}
		SBBufferUtils.writeInt64ToByteArrayBE(context.Size * 8, localBuffer, 8 + context.BufSize + padSize);
		localBuffer[context.BufSize] = (byte)128;
		// Counts tail, padding and the 16-byte length field, which gives either 128 or 256.
		int bufSize = context.BufSize + 16 + padSize;
		blockSHA512(localBuffer, 0, context, localW);
		if (bufSize > 128)
			 blockSHA512(localBuffer, 128, context, localW);
		// Byte-swaps each 64-bit state word with swapInt64, in the same field order as
		// finalizeSHA256.
		result.A1 = SBUtils.swapInt64(context.A);
		result.B1 = SBUtils.swapInt64(context.B);
		result.C1 = SBUtils.swapInt64(context.C);
		result.D1 = SBUtils.swapInt64(context.D);
		result.A2 = SBUtils.swapInt64(context.E);
		result.B2 = SBUtils.swapInt64(context.F);
		result.C2 = SBUtils.swapInt64(context.G);
		result.D2 = SBUtils.swapInt64(context.H);
		return result;
	}

	/**
	 * Same reset as initializeSHA512, but loads the 384-bit starting state.
	 */
	public static final void initializeSHA384(TSHA512Context context)
	{
		context.Size = 0L;
		if (context.Buffer == null || context.Buffer.length != 128)
			 context.Buffer = SBBufferUtils.newByteArray(128);
		else
			SBBufferUtils.zeroBytes(context.Buffer);
		context.BufSize = 0;
		context.A = -3766243637369397544L;
		context.B = 7105036623409894663L;
		context.C = -7973340178411365097L;
		context.D = 1526699215303891257L;
		context.E = 7436329637833083697L;
		context.F = -8163818279084223215L;
		context.G = -2662702644619276377L;
		context.H = 5167115440072839076L;
	}

	/**
	 * Feeding data is identical to the 512-bit variant; only the starting state and the truncation
	 * differ.
	 */
	public static final void hashSHA384(TSHA512Context context, byte[] buffer, int offset, int size)
	{
		hashSHA512(context, buffer, offset, size);
	}
	/**
	 * One-shot 384-bit hash of a single range on a fresh context.
	 */
	public static final TMessageDigest384 hashSHA384(byte[] buffer, int offset, int size)
	{
		TMessageDigest384 result = new TMessageDigest384();
		TSHA512Context context = new TSHA512Context();
		initializeSHA384(context);
		hashSHA384(context, buffer, offset, size);
		TMessageDigest384 digest;
		digest = finalizeSHA384(context);
		digest.fpcDeepCopy(result);
		return result;
	}

	/**
	 * Finalizes as SHA-512 and keeps the first six 64-bit words, dropping C2 and D2.
	 */
	public static final TMessageDigest384 finalizeSHA384(TSHA512Context context)
	{
		TMessageDigest384 result = new TMessageDigest384();
		TMessageDigest512 fullDigest = new TMessageDigest512();
		finalizeSHA512(context).fpcDeepCopy(fullDigest);
		result.A = fullDigest.A1;
		result.B = fullDigest.B1;
		result.C = fullDigest.C1;
		result.D = fullDigest.D1;
		result.E = fullDigest.A2;
		result.F = fullDigest.B2;
		return result;
	}

}
