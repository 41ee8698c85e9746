package obnorix.Base;

// SHA-3 and SHAKE (FIPS 202) over the Keccak-f[1600] permutation. The context's HashLength is the
// digest length in bytes (for SHAKE the security level: 16 for SHAKE128, 32 for SHAKE256); the rate
// (BlockLen) is 200 - 2 * HashLength bytes. A holds the 25 lanes of the state, B, C and D are the
// permutation's working lanes.
public final class SBSHA3
{
	static final long[] RC = {
		0x0000000000000001L, 0x0000000000008082L, 0x800000000000808AL, 0x8000000080008000L,
		0x000000000000808BL, 0x0000000080000001L, 0x8000000080008081L, 0x8000000000008009L,
		0x000000000000008AL, 0x0000000000000088L, 0x0000000080008009L, 0x000000008000000AL,
		0x000000008000808BL, 0x800000000000008BL, 0x8000000000008089L, 0x8000000000008003L,
		0x8000000000008002L, 0x8000000000000080L, 0x000000000000800AL, 0x800000008000000AL,
		0x8000000080008081L, 0x8000000000008080L, 0x0000000080000001L, 0x8000000080008008L
	};

	// rotation offsets, indexed by x + 5 * y
	static final int[] RHO = {
		0, 1, 62, 28, 27,
		36, 44, 6, 55, 20,
		3, 10, 43, 25, 39,
		41, 45, 15, 21, 8,
		18, 2, 61, 56, 14
	};

	static final void keccakF(TSHA3Context context)
	{
		long[] a = context.A;
		long[] b = context.B;
		long[] c = context.C;
		long[] d = context.D;
		for (int round = 0; round < 24; round++)
		{
			// theta
			for (int x = 0; x < 5; x++)
				c[x] = a[x] ^ a[x + 5] ^ a[x + 10] ^ a[x + 15] ^ a[x + 20];
			for (int x = 0; x < 5; x++)
				d[x] = c[(x + 4) % 5] ^ Long.rotateLeft(c[(x + 1) % 5], 1);
			for (int i = 0; i < 25; i++)
				a[i] ^= d[i % 5];
			// rho and pi: B[y, 2x + 3y] = rot(A[x, y], r[x, y])
			for (int x = 0; x < 5; x++)
				for (int y = 0; y < 5; y++)
					b[y + 5 * ((2 * x + 3 * y) % 5)] = Long.rotateLeft(a[x + 5 * y], RHO[x + 5 * y]);
			// chi
			for (int y = 0; y < 25; y += 5)
				for (int x = 0; x < 5; x++)
					a[y + x] = b[y + x] ^ (~b[y + (x + 1) % 5] & b[y + (x + 2) % 5]);
			// iota
			a[0] ^= RC[round];
		}
	}

	static final void absorbBlock(TSHA3Context context, byte[] buffer, int offset)
	{
		int lanes = context.BlockLen >>> 3;
		for (int i = 0; i < lanes; i++)
		{
			long v = 0L;
			for (int j = 7; j >= 0; j--)
				v = (v << 8) | (buffer[offset + 8 * i + j] & 0xFFL);
			context.A[i] ^= v;
		}
		keccakF(context);
	}

	public static final void initializeSHA3(TSHA3Context context, int hashLength)
	{
		context.HashLength = hashLength;
		context.BlockLen = 200 - 2 * hashLength;
		context.Size = 0L;
		context.BufSize = 0;
		context.Buffer = SBBufferUtils.newByteArray(context.BlockLen);
		context.A = SBBufferUtils.newInt64Array(25);
		context.B = SBBufferUtils.newInt64Array(25);
		context.C = SBBufferUtils.newInt64Array(5);
		context.D = SBBufferUtils.newInt64Array(5);
	}

	public static final void hashSHA3(TSHA3Context context, byte[] buffer, int offset, int size)
	{
		context.Size += size;
		int blockLen = context.BlockLen;
		if (context.BufSize > 0)
		{
			int n = Math.min(size, blockLen - context.BufSize);
			System.arraycopy(buffer, offset, context.Buffer, context.BufSize, n);
			context.BufSize += n;
			offset += n;
			size -= n;
			if (context.BufSize < blockLen)
				return;
			absorbBlock(context, context.Buffer, 0);
			context.BufSize = 0;
		}
		while (size >= blockLen)
		{
			absorbBlock(context, buffer, offset);
			offset += blockLen;
			size -= blockLen;
		}
		if (size > 0)
		{
			System.arraycopy(buffer, offset, context.Buffer, 0, size);
			context.BufSize = size;
		}
	}

	public static final byte[] hashSHA3(byte[] buffer, int offset, int size, int hashLength)
	{
		TSHA3Context context = new TSHA3Context();
		initializeSHA3(context, hashLength);
		hashSHA3(context, buffer, offset, size);
		return finalizeSHA3(context);
	}

	// pads the last block with the domain bits and the final 1 bit, then squeezes outLen bytes
	static final byte[] finalizeWith(TSHA3Context context, int domain, int outLen)
	{
		int blockLen = context.BlockLen;
		for (int i = context.BufSize; i < blockLen; i++)
			context.Buffer[i] = 0;
		context.Buffer[context.BufSize] ^= (byte) domain;
		context.Buffer[blockLen - 1] ^= (byte) 0x80;
		absorbBlock(context, context.Buffer, 0);
		context.BufSize = 0;
		byte[] result = SBBufferUtils.newByteArray(outLen);
		int pos = 0;
		while (true)
		{
			for (int i = 0; i < blockLen && pos < outLen; i++, pos++)
				result[pos] = (byte) (context.A[i >>> 3] >>> (8 * (i & 7)));
			if (pos >= outLen)
				break;
			keccakF(context);
		}
		return result;
	}

	public static final byte[] finalizeSHA3(TSHA3Context context)
	{
		return finalizeWith(context, 0x06, context.HashLength);
	}

	public static final byte[] finalizeSHAKE(TSHA3Context context, int outputLength)
	{
		return finalizeWith(context, 0x1F, outputLength);
	}
}
