package obnorix.Base;

import org.freepascal.rtl.system;

public final class SBSHA2
{
	static int[] SHA256K = new int[64];
	static long[] SHA512K = new long[80];

	// Round constants are unpacked from the encoded constant strings
	static
	{
		system.fpc_tcon_cardinal_array_from_string("",
				SHA256K, 0, 64);
		system.fpc_tcon_qword_array_from_string("",
				SHA512K, 0, 80);
	}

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
			localW[i] = (int)((long)(SBUtils.swapUInt32(buffer, (int)((long)offset + (long)4 * ((long)i)))) & (long)4294967295L);
		}
		for (i = 16; i <= 63; i++)
		{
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
			t1 = (e << 26 | e >>> 6) ^ (e << 21 | e >>> 11) ^ (e << 7 | e >>> 25);
			t2 = g ^ (e & (f ^ g));
			t1 = t1 + t2 + SHA256K[i] + localW[i] + h;
			t2 = (a << 30 | a >>> 2) ^ (a << 19 | a >>> 13) ^ (a << 10 | a >>> 22);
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

	public static final void hashSHA256(TSHA256Context context, byte[] buffer, int offset, int size)
	{
		int[] localW = new int[64];

		if (size == 0)
			 return;
		// size and buffer counters are unsigned
		context.Size = context.Size + ((long)size & (long)4294967295L);
		if (context.BufSize != 0)
		{
			int _yield = 64 - context.BufSize;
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
		while (Integer.compareUnsigned(size, 64) >= 0)
		{
			blockSHA256(buffer, offset, context, localW);
			offset = offset + 64;
			size = size - 64;
		}
		context.BufSize = size;
		SBBufferUtils.sbMove(buffer, offset, context.Buffer, 0, size);
	}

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

	public static final TMessageDigest256 finalizeSHA256(TSHA256Context context)
	{
		TMessageDigest256 result = new TMessageDigest256();
		int[] localW = new int[64];
		byte[] localBuffer = (byte[])system.fpc_setlength_dynarr_generic(new byte[0], new byte[128], false, true);

		SBBufferUtils.zeroBytes(localBuffer);
		int padSize = 0;
		if (56 - context.BufSize <= 0)
			 padSize = 120 - context.BufSize;
		else
			 padSize = 56 - context.BufSize;
		if (context.BufSize != 0)
		{
			SBBufferUtils.sbMove(context.Buffer, 0, localBuffer, 0, context.BufSize);
		}
		SBBufferUtils.writeInt64ToByteArrayBE(context.Size * 8, localBuffer, padSize + context.BufSize);
		localBuffer[context.BufSize] = (byte)128;
		int bufSize = context.BufSize + 8 + padSize;
		blockSHA256(localBuffer, 0, context, localW);
		if (bufSize > 64)
		{
			blockSHA256(localBuffer, 64, context, localW);
		}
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

	public static final void initializeSHA512(TSHA512Context context)
	{
		context.Size = 0L;
		if (context.Buffer == null || context.Buffer.length != 128)
			 context.Buffer = SBBufferUtils.newByteArray(128);
		else
			SBBufferUtils.zeroBytes(context.Buffer);
		context.BufSize = 0;
		context.A = (long)7640891576956012808L;
		context.B = (long)-4942790177534073029L;
		context.C = (long)4354685564936845355L;
		context.D = (long)-6534734903238641935L;
		context.E = (long)5840696475078001361L;
		context.F = (long)-7276294671716946913L;
		context.G = (long)2270897969802886507L;
		context.H = (long)6620516959819538809L;
	}

	public static final TMessageDigest512 hashSHA512(byte[] buffer)
	{
		TMessageDigest512 result = new TMessageDigest512();
		if (buffer == null)
			 hashSHA512(buffer, 0, 0).fpcDeepCopy(result);
		else
			hashSHA512(buffer, 0, buffer.length).fpcDeepCopy(result);
		return result;
	}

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
			localW[i] = SBUtils.swapInt64(buffer, (int)((long)offset + (long)8 * ((long)i)));
		}
		for (i = 16; i <= 79; i++)
		{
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

	public static final void hashSHA512(TSHA512Context context, byte[] buffer, int offset, int size)
	{
		long[] localW = new long[80];

		if (size == 0)
			 return;
		// size and buffer counters are unsigned
		context.Size = (long)context.Size + ((long)size & (long)4294967295L);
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
		byte[] localBuffer = (byte[])system.fpc_setlength_dynarr_generic(new byte[0], new byte[256], false, true);

		SBBufferUtils.zeroBytes(localBuffer);
		int padSize = 0;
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
		int bufSize = context.BufSize + 16 + padSize;
		blockSHA512(localBuffer, 0, context, localW);
		if (bufSize > 128)
			 blockSHA512(localBuffer, 128, context, localW);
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

	public static final void initializeSHA384(TSHA512Context context)
	{
		context.Size = 0L;
		if (context.Buffer == null || context.Buffer.length != 128)
			 context.Buffer = SBBufferUtils.newByteArray(128);
		else
			SBBufferUtils.zeroBytes(context.Buffer);
		context.BufSize = 0;
		context.A = (long)-3766243637369397544L;
		context.B = (long)7105036623409894663L;
		context.C = (long)-7973340178411365097L;
		context.D = (long)1526699215303891257L;
		context.E = (long)7436329637833083697L;
		context.F = (long)-8163818279084223215L;
		context.G = (long)-2662702644619276377L;
		context.H = (long)5167115440072839076L;
	}

	public static final void hashSHA384(TSHA512Context context, byte[] buffer, int offset, int size)
	{
		hashSHA512(context, buffer, offset, size);
	}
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
