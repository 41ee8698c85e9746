/*
 * Keeps one shared TElRandom generator behind a ReentrantReadWriteLock and offers seeding and
 * random-output helpers on top of it. The seeding and generation methods call sbRndInitOnDemand
 * first, then hold the write lock while using FGlobalRandom, so seeding and drawing bytes never
 * overlap. sbRndCreate and sbRndDestroy swap both objects under the SBUtils global lock and
 * register or unregister them there. sbRndGenerate(int), sbRndGenerateLInt and sbRndString are all
 * built on the byte generators.
 */
package obnorix.Base;

import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.freepascal.rtl.system;

/**
 * Provides functions for random data generation.
 */
public final class SBRandom {

	public static boolean G_UseSystemRandom = true;

	/**
	 * Default 62-character alphabet used by sbRndString(int).
	 */
	final static String SB_ALPHABET = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	public static final int sbRndTimeSeed()
	{
		int result;
		result = (int)SBDateUtils.getTickCount();
		return result;
	}

	/**
	 * Replaces the generator with a new one, feeds it the fixed sbRndInitSeed bytes and then the
	 * current time.
	 */
	public static final void sbRndInit()
	{
		sbRndCreate();
		sbRndSeed(sbRndInitSeed);

		sbRndSeedTime();
	}

	public static final void sbRndInitOnDemand()
	{
		// Double-checked: the unlocked test skips the global lock in the common case, and the
		// second test under the lock keeps two threads from both initializing.
		if (FGlobalRandom == null)
		{
			SBUtils.acquireGlobalLock();
			try
			{
				if (FGlobalRandom == null)
					sbRndInit();
			}
			finally
			{
				SBUtils.releaseGlobalLock();
			}
		}
	}

	public static final void sbRndCreate()
	{
		SBUtils.acquireGlobalLock();
		try
		{
			// An existing generator is destroyed first, so a repeat call discards the previous
			// generator state and lock.
			if (FGlobalRandom != null)
				sbRndDestroy();
			FGlobalRandom = new TElRandom();
			SBUtils.registerGlobalObject(FGlobalRandom);

			FRndCriticalSection = new ReentrantReadWriteLock();
			SBUtils.registerGlobalObject(FRndCriticalSection);
		}
		finally
		{
			SBUtils.releaseGlobalLock();
		}
	}

	public static final void sbRndDestroy()
	{
		SBUtils.acquireGlobalLock();
		try
		{
			// Each field is passed in a one-element array so freeAndNil can replace the reference,
			// and the slot is then copied back into the field.
			SBUtils.unregisterGlobalObject(FRndCriticalSection);
			Object[] object = new Object[1];
			object[0] = FRndCriticalSection;
			SBUtils.freeAndNil(object);
			FRndCriticalSection = (ReentrantReadWriteLock)object[0];
			SBUtils.unregisterGlobalObject(FGlobalRandom);
			Object[] object1 = new Object[1];
			object1[0] = FGlobalRandom;
			SBUtils.freeAndNil(object1);
			FGlobalRandom = (TElRandom)object1[0];
		}
		finally
		{
			SBUtils.releaseGlobalLock();
		}
	}

	public static final void sbRndSeed(String seedString)
	{
		TMessageDigest256 Digest = new TMessageDigest256();
		TSHA256Context SHA256Context = new TSHA256Context();
		byte[] buf = new byte[0];
		byte[] hash = new byte[0];
		int i, j;

		sbRndInitOnDemand();
		buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[2], false, true);
		hash = (byte[])system.fpc_setlength_dynarr_generic(hash, new byte[20], false, true);
		FRndCriticalSection.writeLock().lock();
		try
		{
			// The first round hashes 20 bytes of value 77. Later rounds hash the first 20 bytes of
			// the previous digest, which chains the 16 rounds together.
			SBBufferUtils.fillChar(hash, 20, (byte)77, 0);


			byte [] _strSeed;
			_strSeed = SBStrUtils.strToUTF8(seedString);

			i = -1;
			do
			{
				i = i + 1;
				long intval = SBDateUtils.getTickCount();
				long longval = System.currentTimeMillis();
				// Folds the four tick-count bytes into two. For a tick count of 0x12345678, buf[0]
				// is 0x78^0x12 = 0x6A and buf[1] is 0x56^0x34 = 0x62.
				buf[0] = (byte)((intval & 0xFF) ^ ((intval >> 24) & 0xFF));
				buf[1] = (byte)(((intval >> 8) & 0xFF) ^ ((intval >> 16) & 0xFF));
				SBSHA2.initializeSHA256(SHA256Context);
				SBSHA2.hashSHA256(SHA256Context,hash,0,20);
				int btVal = (int)intval;
				byte[] timeInt = SBBufferUtils.getByteArrayFromDWordLE(btVal);
				byte[] timeInt2 = SBBufferUtils.getByteArrayFromInt64LE(longval);
				j = -1;
				do
				{
					j = j + 1;
					// Each round absorbs the same time values and the UTF-8 seed 1024 times before
					// it finalizes.
					SBSHA2.hashSHA256(SHA256Context,timeInt,0,4);
					SBSHA2.hashSHA256(SHA256Context,timeInt2,0,8);
					SBSHA2.hashSHA256(SHA256Context,buf,0,2);

					SBSHA2.hashSHA256(SHA256Context,_strSeed,0,(_strSeed!= null?_strSeed.length:0));
				}
				while (!(j >= 1023));
				SBSHA2.finalizeSHA256(SHA256Context).fpcDeepCopy(Digest);
				hash = SBBufferUtils.digestToByteArray256(Digest);
				// Each round's digest is fed to the generator, so it gets 16 seed blocks before
				// seedSystem is called once.
				FGlobalRandom.seed(hash,0,(hash!= null?hash.length:0));
			}
			while (!(i >= 15));
			FGlobalRandom.seedSystem();
		}
		finally
		{
			FRndCriticalSection.writeLock().unlock();
		}
	}

	public static final void sbRndSeed(byte[] buffer)
	{
		sbRndSeed(buffer,0,(buffer!= null?buffer.length:0));
	}

	public static final void sbRndSeed(byte[] buffer, int offset, int len)
	{
		sbRndInitOnDemand();
		FRndCriticalSection.writeLock().lock();
		try
		{
			// A non-positive len skips the caller's bytes, but seedSystem still runs.
			if (len > 0)
				FGlobalRandom.seed(buffer,offset,len);
			FGlobalRandom.seedSystem();
		}
		finally
		{
			FRndCriticalSection.writeLock().unlock();
		}
	}

	public static final void sbRndSeedTime()
	{
		sbRndInitOnDemand();

		long longval = System.currentTimeMillis();
		// Eight little-endian bytes of the wall-clock milliseconds become the seed.
		byte[] b = SBBufferUtils.getByteArrayFromInt64LE(longval);
		sbRndSeed(b);
	}

	public static final void sbRndGenerate(byte[] buf, int count)
	{
		sbRndInitOnDemand();
		// Generation takes the exclusive write lock, like seeding does, so no two callers draw
		// output at once or during a reseed.
		FRndCriticalSection.writeLock().lock();
		try
		{
			FGlobalRandom.generate(buf, count);
		}
		finally
		{
			FRndCriticalSection.writeLock().unlock();
		}
	}

	public static final void sbRndGenerate(byte[] buf, int index, int count)
	{
		sbRndInitOnDemand();
		FRndCriticalSection.writeLock().lock();
		try
		{
			FGlobalRandom.generate(buf, index, count);
		}
		finally
		{
			FRndCriticalSection.writeLock().unlock();
		}
	}

	public static final int sbRndGenerate(int maxNumber)
	{
		int result;
		byte[] buf = SBBufferUtils.newByteArray(4);
		sbRndGenerate(buf,4);
		result = SBUtils.getUInt32(buf,0);

		// The four bytes are read as an unsigned 32-bit value and reduced modulo maxNumber, also
		// read as unsigned. For 256, a raw 0x000001FF gives 0xFF, and a maxNumber of 0 returns the
		// raw value.
		if (maxNumber != 0)
			result = (int)(((long)result & 0xFFFFFFFFL) % ((long)maxNumber & 0xFFFFFFFFL));
		return result;
	}

	public static final void sbRndGenerateLInt(TLInt[] result, int count)
	{
		int N, K;
		int i, j;
		int v;

		try
		{
			// count is a byte count, giving count/4 whole digits plus one partial digit. A count
			// of 3072 or more gives more than 768 digits and raises EElMathException.
			result[0].Length = (count >>> 2)+1;
			if (result[0].Length > 768)
				throw new EElMathException("Number too large");
			K = count%4;
			N = result[0].Length - 1;
			i = -1;
			if (N >= 1)
			{
				do
				{
					i = i + 1;
					result[0].Digits[i] = 0;
					v = sbRndGenerate(256);
					result[0].Digits[i] = (int)(((long)v & 0xFFFFFFFFL) | ((long)result[0].Digits[i] & 0xFFFFFFFFL));
					v = sbRndGenerate(256);
					result[0].Digits[i] = (int)(((long)result[0].Digits[i] & 0xFFFFFFFFL) | (((long)v & 0xFFFFFFFFL) << 8));
					v = sbRndGenerate(256);
					result[0].Digits[i] = (int)(((long)result[0].Digits[i] & 0xFFFFFFFFL) | (((long)v & 0xFFFFFFFFL) << 16));
					v = sbRndGenerate(256);
					result[0].Digits[i] = (int)(((long)result[0].Digits[i] & 0xFFFFFFFFL) | (((long)v & 0xFFFFFFFFL) << 24));
				}
				while (!(N <= i + 1));
			}
			result[0].Digits[result[0].Length - 1] = 0;
			j = -1;
			// The top digit gets the leftover count%4 bytes, least significant first. For count
			// 10, digits 0 and 1 are full and digit 2 gets two bytes, so Length stays 3.
			if (K >= 1)
			{
				do
				{
					j = j + 1;
					v = sbRndGenerate(256);
					result[0].Digits[result[0].Length - 1] = (int)(((long)result[0].Digits[result[0].Length - 1] & 0xFFFFFFFFL) | (((long)v & 0xFFFFFFFFL) << (j << 3)));
				}
				while (!(K <= j + 1));
			}
			// With no leftover bytes the zeroed top digit is dropped: count 8 ends with Length 2,
			// and count 0 ends with Length 0.
			if (K == 0)
				result[0].Length--;
		}
		catch (Throwable ex)
		{
			// Any exception, including the size check, is rethrown unchanged.
			throw sneakyThrow(ex);
		}
	}

	public static final String sbRndString(int length)
	{
		return sbRndString(length,SB_ALPHABET);
	}

	public static final String sbRndString(int length, String alphabet)
	{
		byte[] buf = new byte[0];
		StringBuilder sb = new StringBuilder();
		int l;
		int i;
		buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[length], false, true);
		sbRndGenerate(buf,0,length);
		if (alphabet != null)
		{
			l = alphabet.length();
		}
		else
			l = 0;

		if (length - 1 >= 0)
		{
			i = -1;
			do
			{
				i = i + 1;
				// Each random byte selects the character at index byte mod alphabet length. With
				// the default alphabet, byte 200 gives index 14, which is 'o'.
				sb.append(alphabet.charAt(((buf[i]) & 0xFF) % l));
			}
			while (!(i >= length-1));
		}

		return sb.toString();
	}

	public static final void sbRndRandomize(byte[] buf)
	{
		sbRndInitOnDemand();
		FRndCriticalSection.writeLock().lock();
		try
		{
			FGlobalRandom.randomize(buf);
		}
		finally
		{
			FRndCriticalSection.writeLock().unlock();
		}
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}

	/**
	 * Generator shared by the seeding and generation methods. sbRndCreate replaces it.
	 */
	static TElRandom FGlobalRandom;
	static ReentrantReadWriteLock FRndCriticalSection;
	static byte[] sbRndInitSeed;

	static
	{
		// Fills the 14-byte sbRndInitSeed, which sbRndInit uses as its first seed.
		system.fpc_tcon_byte_array_from_string("", sbRndInitSeed = new byte[14], 0, 14);

		// Both objects exist from class load on, so sbRndInitOnDemand finds a generator present
		// and does not run sbRndInit by itself.
		FGlobalRandom = new TElRandom();
		FRndCriticalSection = new ReentrantReadWriteLock();
	}

}
