package obnorix.Base;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public final class SBElgamal
{
	static int[][] wienerQBitsMap;
	static final String SB_ELGAMAL_OID = "";
	static {
		wienerQBitsMap = new int[19][2];
		system.fpc_tcon_longint_array_from_string
		(
			"\u0000\u0200\u0000w", wienerQBitsMap[0], 0, 2
		);
		system.fpc_tcon_longint_array_from_string
		(
			"\u0000\u0300\u0000\u0091", wienerQBitsMap[1], 0, 2
		);
		system.fpc_tcon_longint_array_from_string
		(
			"\u0000\u0400\u0000\u00a5", wienerQBitsMap[2], 0, 2
		);
		system.fpc_tcon_longint_array_from_string
		(
			"\u0000\u0500\u0000\u00b7", wienerQBitsMap[3], 0, 2
		);
		system.fpc_tcon_longint_array_from_string
		(
			"\u0000\u0600\u0000\u00c6", wienerQBitsMap[4], 0, 2
		);
		system.fpc_tcon_longint_array_from_string
		(
			"\u0000\u0700\u0000\u00d4", wienerQBitsMap[5], 0, 2
		);
		system.fpc_tcon_longint_array_from_string
		(
			"\u0000\u0800\u0000\u00e1", wienerQBitsMap[6], 0, 2
		);
		system.fpc_tcon_longint_array_from_string
		(
			"\u0000\u0900\u0000\u00ed", wienerQBitsMap[7], 0, 2
		);
		system.fpc_tcon_longint_array_from_string
		(
			"\u0000\u0a00\u0000\u00f9", wienerQBitsMap[8], 0, 2
		);
		system.fpc_tcon_longint_array_from_string
		(
			"\u0000\u0b00\u0000\u0103", wienerQBitsMap[9], 0, 2
		);
		system.fpc_tcon_longint_array_from_string
		(
			"\u0000\u0c00\u0000\u010d", wienerQBitsMap[10], 0, 2
		);
		system.fpc_tcon_longint_array_from_string
		(
			"\u0000\u0d00\u0000\u0117", wienerQBitsMap[11], 0, 2
		);
		system.fpc_tcon_longint_array_from_string
		(
			"\u0000\u0e00\u0000\u0120", wienerQBitsMap[12], 0, 2
		);
		system.fpc_tcon_longint_array_from_string
		(
			"\u0000\u0f00\u0000\u0128", wienerQBitsMap[13], 0, 2
		);
		system.fpc_tcon_longint_array_from_string
		(
			"\u0000\u1000\u0000\u0131", wienerQBitsMap[14], 0, 2
		);
		system.fpc_tcon_longint_array_from_string
		(
			"\u0000\u1100\u0000\u0139", wienerQBitsMap[15], 0, 2
		);
		system.fpc_tcon_longint_array_from_string
		(
			"\u0000\u1200\u0000\u0140", wienerQBitsMap[16], 0, 2
		);
		system.fpc_tcon_longint_array_from_string
		(
			"\u0000\u1300\u0000\u0148", wienerQBitsMap[17], 0, 2
		);
		system.fpc_tcon_longint_array_from_string
		(
			"\u0000\u1400\u0000\u014f", wienerQBitsMap[18], 0, 2
		);
	}

	static final int wienerQBits(int bitLen)
	{
		int i = -1;
		do
		{
			i++;
			if (wienerQBitsMap[i][0] >= bitLen)
			{
				return wienerQBitsMap[i][1];
			}
		}
		while (i < 18);
		return (200 + (bitLen >>> 3));
		
	}
	

	static final BigInteger createRandomInRange(BigInteger min, BigInteger max, Random rnd)
	{
		BigInteger result;
		int compareRes = min.compareTo(max);
		if (compareRes < 0)
		{
			BigInteger minModulus = BigInteger.valueOf(0);

			if (max.bitLength() * 0.5 < min.bitLength())
			{
				result = createRandomInRange(minModulus, max.subtract(min), rnd).add(min);
				return result;
			}
			
			int i = 0;
			do {
				result = new BigInteger(max.bitLength(), rnd);
				if (result.compareTo(min) >= 0 && result.compareTo(max) <= 0)
					return result;
				i++;
			}
			while (i < 1000);

			result = new BigInteger(max.subtract(min).bitLength() - 1, rnd);
			result = result.add(min);
		}
		else if (compareRes > 0)
			throw sneakyThrow(new Exception(""));
		else
			result = min;

		return result;
	}

	public static final boolean intExternalGenerateJava(int intKeySize, byte[][] intModulus, byte[][] intGenerator, byte[][] intPublic, byte[][] intPrivate)
	{
		boolean result = false;

		intModulus[0] = null;
		intGenerator[0] = null;
		intPublic[0] = null;
		intPrivate[0] = null;

		try
		{
			Random rnd = new SecureRandom();

			BigInteger elgamalQ, elgamalP;
			BigInteger bigOne = BigInteger.valueOf(1);
			BigInteger bigTwo = BigInteger.valueOf(2);

			int elgamalQSize = intKeySize - 1;

			/* generate Q,P */
			do
			{
				elgamalQ = new BigInteger(elgamalQSize, 2, rnd);
				elgamalP = elgamalQ.shiftLeft(1).add(bigOne);
			}
			while(!elgamalP.isProbablePrime(20) || !elgamalQ.isProbablePrime(20));
			

			/* generate g */
			BigInteger elgamalG, elgamalPMinusTwo;

			elgamalPMinusTwo = elgamalP.subtract(bigTwo);

			do
			{
				elgamalG = createRandomInRange(bigTwo, elgamalPMinusTwo, rnd).modPow(bigTwo, elgamalP);
			}
			while (elgamalG.equals(bigOne));

			/* generate x */
			BigInteger elgamalR;
			
			elgamalR = createRandomInRange(bigOne.shiftLeft(159), elgamalQ.subtract(bigTwo), rnd);

			/* generate public key */
			BigInteger elgamalX;
			
			elgamalX = elgamalG.modPow(elgamalR, elgamalP);

			intModulus[0] = SBMath.javaIntToSBBInt(SBUtils.jByteArrayToByteArray(elgamalP.toByteArray()));
			intGenerator[0] = SBMath.javaIntToSBBInt(SBUtils.jByteArrayToByteArray(elgamalG.toByteArray()));
			intPublic[0] = SBMath.javaIntToSBBInt(SBUtils.jByteArrayToByteArray(elgamalX.toByteArray()));
			intPrivate[0] = SBMath.javaIntToSBBInt(SBUtils.jByteArrayToByteArray(elgamalR.toByteArray()));
			
			result = true;

		}
		catch (Exception __ex)
		{
			if (SBBaseClasses.defaultExceptionHandler(__ex, ""))
				throw __ex;
		}

		return result;
	}

	static final void intExternalGenerate(int intKeySize, byte[][] intModulus, byte[][] intGenerator, byte[][] intPrivate, byte[][] intPublic)
	{
		byte[][] intModulus_ = new byte[1][];
		system.fpc_initialize_array_dynarr(intModulus_, 0);
		byte[][] intGenerator_ = new byte[1][];
		system.fpc_initialize_array_dynarr(intGenerator_, 0);
		byte[][] intPublic_ = new byte[1][];
		system.fpc_initialize_array_dynarr(intPublic_, 0);
		byte[][] intPrivate_ = new byte[1][];
		system.fpc_initialize_array_dynarr(intPrivate_, 0);

		if (!SBElgamal.intExternalGenerateJava(intKeySize, intModulus_, intGenerator_, intPublic_, intPrivate_))
			throw new EElMathException("Key generation failed");

		intModulus[0] = intModulus_[0];
		intGenerator[0] = intGenerator_[0];
		intPublic[0] = intPublic_[0];
		intPrivate[0] = intPrivate_[0];
	}

	/*
	This routine takes a byte array of zeros and ones like
	0 0 0 0 1 1 0 0
	and produces the next permutation, e.g.
	1 0 0 0 0 0 1 0
	*/
	public static final boolean nextPermutation(SBElgamalNestedVars nestedVars, byte[][] bits)
	{
		boolean result = false;
		int n = (bits[0] != null) ? (bits[0].length) : (0);
		int i = 0;
		while ((i < n) && ((bits[0][i] & 255) == 0))
		{
			i++;
		}

		int index1 = i;
		int index2 = 0;

		while ((index1 < n) && ((bits[0][index1] & 255) != 0))
		{
			index1++;
			index2++;
		}

		if (n > index1)
		{
			bits[0][index1] = (byte)(bits[0][index1 - 1] & 0xFF);

			/* all ones of the run but the last go to the start of the array */
			int lastMoved = index2 - 2;
			if (lastMoved >= 0)
			{
				int j = -1;
				do
				{
					j++;
					bits[0][j] = (byte)(bits[0][j + i] & 0xFF);
				}
				while (lastMoved > j);
			}

			/* clear the rest of the old run */
			if ((index1 - 1) >= (index2 - 1))
			{
				int k = index2 - 2;
				do
				{
					k++;
					bits[0][k] = 0;
				}
				while ((index1 - 1) > k);
			}

			result = true;
		}

		return result;
	}

	public static final boolean generate(int intKeySize, TLInt intModulus, TLInt intGenerator, TLInt intPrivate, TLInt intPublic, TSBMathProgressFunc progressFunc, TObject progressParam)
	{
		SBElgamalNestedVars nestedVars = new SBElgamalNestedVars();
		TSBMathProgressFunc progressFunc_ = new TSBMathProgressFunc();
		progressFunc.fpcDeepCopy(progressFunc_);

		byte[] bits = new byte[0];
		TLInt[] primes = new TLInt[0];

		boolean result = false;
		if (intKeySize >= 512)
		{
			/* calculate length of prime numbers to be generated */
			int keySize_ = wienerQBits(intKeySize);
			int primeSize = (intKeySize - keySize_ - 1) / keySize_;
			int fQBitLen = (intKeySize - keySize_ - 1) / primeSize;
			int fPMinQ = intKeySize - primeSize * fQBitLen;
			int bitsCount = 3 * primeSize + 2;

			if (bitsCount < 15)
				bitsCount = 15;

			primes = (TLInt[]) system.fpc_setlength_dynarr_generic(primes, new TLInt[bitsCount], false, true);
			bits = (byte[]) system.fpc_setlength_dynarr_generic(bits, new byte[bitsCount], false, true);

			TLInt[] lG = new TLInt[1];
			SBMath.lCreate(lG);
			TLInt fG = lG[0];
			TLInt[] lX = new TLInt[1];
			SBMath.lCreate(lX);
			TLInt fX = lX[0];
			TLInt[] lY = new TLInt[1];
			SBMath.lCreate(lY);
			TLInt fY = lY[0];
			TLInt[] lZ = new TLInt[1];
			SBMath.lCreate(lZ);
			TLInt fZ = lZ[0];
			TLInt[] lK = new TLInt[1];
			SBMath.lCreate(lK);
			TLInt fK = lK[0];

			for (int i = 0; i <= bitsCount - 1; i++)
			{
				TLInt[] lVal = new TLInt[1];
				SBMath.lCreate(lVal);
				TLInt value = lVal[0];
				primes[i] = value;
			}

			TLInt fP = intModulus;
			try
			{
				boolean found = false;

				outer:
				for (;;)
				{
					/* pick random Q */
					try
					{
						SBMath.lGenPrimeEx(fG, fPMinQ, false, progressFunc_, progressParam, true);

						for (int j = 0; j <= bitsCount - 1; j++)
							SBMath.lGenPrimeEx(primes[j], fQBitLen, false, progressFunc_, progressParam, false);
					}
					catch (Exception ex)
					{
						if (ex instanceof EElMathException)
							break;
						throw ex;
					}

					found = false;

					for (int j = primeSize; j <= bitsCount - 1; j++)
					{
						bits[j] = 0;
					}

					for (int j = 0; j <= primeSize - 1; j++)
					{
						bits[j] = 1;
					}

					int permsDetected = 0;
					int permsTooLong = 0;

					for (;;)
					{
						/* pick random P */
						TLInt[] lArr = new TLInt[1];
						lArr[0] = fP;
						SBMath.lMultSh(fG, 2, lArr);
						fP = lArr[0];
						for (int j = 0; j <= bitsCount - 1; j++)
						{
							if ((bits[j] & 255) == 1)
							{
								lArr = new TLInt[1];
								lArr[0] = fK;
								SBMath.lMult(fP, primes[j], lArr);
								fK = lArr[0];
								lArr = new TLInt[1];
								lArr[0] = fP;
								SBMath.lCopy(lArr, fK);
								fP = lArr[0];
							}
						}

						lArr = new TLInt[1];
						lArr[0] = fP;
						SBMath.lAdd(fP, 1, lArr);
						fP = lArr[0];
						int ps = SBMath.lBitCount(fP);
						if (intKeySize > ps)
						{
							permsDetected++;
							if (permsDetected >= 20)
							{
								fPMinQ++;
								try
								{
									SBMath.lGenPrimeEx(fG, fPMinQ, false, progressFunc_, progressParam, true);
								}
								catch (Exception ex)
								{
									if (ex instanceof EElMathException)
										break outer;
									throw ex;
								}
								permsDetected = 0;
								permsTooLong = 0;
							}
						}

						if (intKeySize < ps)
						{
							permsTooLong++;
							if (permsTooLong >= 20)
							{
								fPMinQ--;

								try
								{
									SBMath.lGenPrimeEx(fG, fPMinQ, false, progressFunc_, progressParam, true);
								}
								catch (Exception ex)
								{
									if (ex instanceof EElMathException)
										break outer;
									throw ex;
								}
								permsDetected = 0;
								permsTooLong = 0;
							}
						}

						if (intKeySize == ps)
						{
							/* check the resulting P */
							try
							{
								if (SBMath.lIsPrime(fP, progressFunc_, progressParam, true))
									found = true;
							}
							catch (Exception ex)
							{
								if (ex instanceof EElMathException)
									break outer;
								throw ex;
							}
						}

						if (!found)
						{
							byte[][] bitsArr = new byte[1][];
							system.fpc_initialize_array_dynarr(bitsArr, 0);
							bitsArr[0] = bits;
							boolean hasNext = nextPermutation(nestedVars, bitsArr);
							bits = bitsArr[0];
							if (hasNext)
								continue;
						}
						break;
					}

					/* no permutation gave a prime, start again with new primes */
					if (!found)
						continue;

					TLInt[] lArr = new TLInt[1];
					lArr[0] = fX;
					SBMath.lSub(fP, 1, lArr);
					fX = lArr[0];
					int index = 0;
					for (int j = 0; j <= bitsCount - 1; j++)
					{
						if ((bits[j] & 255) == 1)
						{
							if (index != j)
							{
								TLInt[] lArr1 = new TLInt[1];
								lArr1[0] = primes[index];
								TLInt[] lArr2 = new TLInt[1];
								lArr2[0] = primes[j];
								SBMath.lSwap(lArr1, lArr2);
								primes[index] = lArr1[0];
								primes[j] = lArr2[0];
							}

							index++;
						}
					}

					TLInt[] lArr1 = new TLInt[1];
					lArr1[0] = primes[index];
					TLInt[] lArr2 = new TLInt[1];
					lArr2[0] = fG;
					SBMath.lSwap(lArr1, lArr2);
					primes[index] = lArr1[0];
					fG = lArr2[0];

					index++;
					primes[index].Length = 1;
					primes[index].Digits[0] = 2;
					intGenerator.Digits[0] = 4;
					intGenerator.Length = 1;

					boolean failure = true;
					do{
						intGenerator.Digits[0]++;
						for (int j = 0; j <= index; j++)
						{
							TLInt[] lQuot = new TLInt[1];
							lQuot[0] = fY;
							TLInt[] lRem = new TLInt[1];
							lRem[0] = fZ;
							SBMath.lDivMod(fX, primes[j], lQuot, lRem);
							fY = lQuot[0];
							fZ = lRem[0];
							try
							{
								lRem = new TLInt[1];
								lRem[0] = fZ;
								SBMath.lmModPower(intGenerator, fY, fP, lRem, progressFunc_, progressParam, true);
								fZ = lRem[0];
							}
							catch (Exception ex)
							{
								if (ex instanceof EElMathException)
									break outer;
								throw ex;
							}
							lRem = new TLInt[1];
							lRem[0] = fZ;
							SBMath.lTrim(lRem);
							fZ = lRem[0];

							if (SBMath.lIsOne(fZ))
								break;

							if (j == index)
								failure = false;
						}

						if (!failure)
							break;
					}
					while (true);

					/*
					// generate x
					*/
					TLInt[] lPriv = new TLInt[1];
					lPriv[0] = intPrivate;
					SBRandom.sbRndGenerateLInt(lPriv, (fPMinQ << 1) >>> 3);
					intPrivate = lPriv[0];

					while (SBMath.lGreater(intPrivate, fP))
					{
						lPriv = new TLInt[1];
						lPriv[0] = intPrivate;
						SBMath.lShr(lPriv);
						intPrivate = lPriv[0];
					}

					lPriv = new TLInt[1];
					lPriv[0] = intPrivate;
					SBMath.lEnableFirstBit(lPriv);
					intPrivate = lPriv[0];
					/* it cannot be 0 now  */
					/*
					// calculate modulo
					*/
					try
					{
						TLInt[] lPub = new TLInt[1];
						lPub[0] = intPublic;
						SBMath.lmModPower(intGenerator, intPrivate, fP, lPub, progressFunc_, progressParam, true);
						intPublic = lPub[0];
						result = true;
					}
					catch (Exception ex)
					{
						if (!(ex instanceof EElMathException))
							throw ex;
					}
					break;
				}
			}
			finally
			{
				byte[][] bitsArr = new byte[1][];
				system.fpc_initialize_array_dynarr(bitsArr, 0);
				bitsArr[0] = bits;
				SBUtils.releaseArray(/*ref*/ bitsArr);
				bits = bitsArr[0];

				SBMath.lDestroy(new TLInt[] {fY});
				SBMath.lDestroy(new TLInt[] {fZ});
				SBMath.lDestroy(new TLInt[] {fG});
				SBMath.lDestroy(new TLInt[] {fX});
				SBMath.lDestroy(new TLInt[] {fK});

				for (int i = 0; i <= primes.length - 1; i++)
				{
					TLInt[] lVal = new TLInt[1];
					lVal[0] = primes[i];
					SBMath.lDestroy(lVal);
					primes[i] = lVal[0];
				}
			}
		}

		return result;
	}

	public static final boolean externalGenerate(int intKeySize, TLInt intModulus, TLInt intGenerator, TLInt intPublic, TLInt intPrivate,
	        TSBMathProgressFunc progressFunc, TObject progressParam)
	{
		TSBMathProgressFunc progressFunc_ = new TSBMathProgressFunc();
		progressFunc.fpcDeepCopy(progressFunc_);

		boolean result = false;

		byte[] intExtModulus = new byte[0];
		byte[] intExtGenerator = new byte[0];
		byte[] intExtPublic = new byte[0];
		byte[] intExtPrivate = new byte[0];

		try
		{
			byte[][] intExtModulus_ = new byte[1][];
			system.fpc_initialize_array_dynarr(intExtModulus_, 0);
			intExtModulus_[0] = intExtModulus;
			byte[][] intExtGenerator_ = new byte[1][];
			system.fpc_initialize_array_dynarr(intExtGenerator_, 0);
			intExtGenerator_[0] = intExtGenerator;
			byte[][] intExtPublic_ = new byte[1][];
			system.fpc_initialize_array_dynarr(intExtPublic_, 0);
			intExtPublic_[0] = intExtPublic;
			byte[][] intExtPrivate_ = new byte[1][];
			system.fpc_initialize_array_dynarr(intExtPrivate_, 0);
			intExtPrivate_[0] = intExtPrivate;
			SBElgamal.intExternalGenerate(intKeySize, intExtModulus_, intExtGenerator_, intExtPublic_, intExtPrivate_);
			intExtModulus = intExtModulus_[0];
			intExtGenerator = intExtGenerator_[0];
			intExtPublic = intExtPublic_[0];
			intExtPrivate = intExtPrivate_[0];
			try
			{
				TLInt[] value = new TLInt[1];
				SBMath.pointerToLInt(value, intExtModulus);
				SBMath.lCopy2(intModulus, value[0]);
				SBMath.pointerToLInt(value, intExtGenerator);
				SBMath.lCopy2(intGenerator, value[0]);
				SBMath.pointerToLInt(value, intExtPublic);
				SBMath.lCopy2(intPublic, value[0]);
				SBMath.pointerToLInt(value, intExtPrivate);
				SBMath.lCopy2(intPrivate, value[0]);
			}
			finally
			{
				byte[][] intExtModulus_1 = new byte[1][];
				system.fpc_initialize_array_dynarr(intExtModulus_1, 0);
				intExtModulus_1[0] = intExtModulus;
				byte[][] intExtGenerator_1 = new byte[1][];
				system.fpc_initialize_array_dynarr(intExtGenerator_1, 0);
				intExtGenerator_1[0] = intExtGenerator;
				byte[][] intExtPublic_1 = new byte[1][];
				system.fpc_initialize_array_dynarr(intExtPublic_1, 0);
				intExtPublic_1[0] = intExtPublic;
				byte[][] intExtPrivate_1 = new byte[1][];
				system.fpc_initialize_array_dynarr(intExtPrivate_1, 0);
				intExtPrivate_1[0] = intExtPrivate;
				SBUtils.releaseArrays(/*ref*/ intExtModulus_1, /*ref*/ intExtGenerator_1, /*ref*/ intExtPublic_1, /*ref*/ intExtPrivate_1);
				intExtModulus = intExtModulus_1[0];
				intExtGenerator = intExtGenerator_1[0];
				intExtPublic = intExtPublic_1[0];
				intExtPrivate = intExtPrivate_1[0];
			}

			result = true;

		}
		catch (Exception __ex)
		{
			if (SBBaseClasses.defaultExceptionHandler(__ex, ""))
				throw __ex;
		}

		return result;
	}

	public static final boolean encrypt(TLInt intModulus, TLInt intGenerator, TLInt intPublic, TLInt input, TLInt outputP, TLInt outputG)
	{
		if ((SBMath.lGreater(intModulus, intGenerator)) || (SBMath.lGreater(intPublic, intGenerator)) || (SBMath.lGreater(input, intGenerator)))
			return false;

		TLInt[] lFN = new TLInt[1];
		SBMath.lCreate(lFN);
		TLInt fN = lFN[0];
		TLInt[] lK = new TLInt[1];
		SBMath.lCreate(lK);
		TLInt fK = lK[0];
		TLInt[] lD = new TLInt[1];
		SBMath.lCreate(lD);
		TLInt fD = lD[0];
		TLInt[] lK1 = new TLInt[1];
		SBMath.lCreate(lK1);
		TLInt fK1 = lK1[0];
		TLInt[] lPow2 = new TLInt[1];
		SBMath.lCreate(lPow2);
		TLInt fPow2 = lPow2[0];
		try
		{
			int keySize_ = wienerQBits
			(
				(SBMath.lLength(intGenerator) << 5)
			);
			keySize_ = (keySize_ + 31) >>> 5;
			/* set the key length according to the key size */
			for(;;) {
				/* pick a random k and check that the gcd is one */
				TLInt[] lArr = new TLInt[] {fK};
				SBMath.lGenerate(lArr, keySize_);
				fK = lArr[0];
				lArr = new TLInt[] {fK};
				SBMath.lEnableFirstBit(lArr);
				fK = lArr[0];
				lArr = new TLInt[] {fN};
				SBMath.lSub(intGenerator, fPow2, lArr);
				fN = lArr[0];
				TLInt[] lGcd = new TLInt[] {fD};
				lArr = new TLInt[] {fK1};
				SBMath.lgcd(fK, fN, lGcd, lArr);
				fD = lGcd[0];
				fK1 = lArr[0];
				if (SBMath.lIsOne(fD))
					break;
			}
			/* calculate a = g^k (mod p) */
			TLInt[] lOut = new TLInt[] {outputP};
			SBMath.lmModPower(intPublic, fK, intGenerator, lOut, new TSBMathProgressFunc(), null, false);
			outputP = lOut[0];
			/* calculate b = m * y^k (mod p) */
			TLInt[] lArr = new TLInt[] {fD};
			SBMath.lmModPower(input, fK, intGenerator, lArr, new TSBMathProgressFunc(), null, false);
			fD = lArr[0];
			lArr = new TLInt[] {fN};
			SBMath.lMult(fD, intModulus, lArr);
			fN = lArr[0];
			lOut = new TLInt[] {outputG};
			SBMath.lModEx(fN, intGenerator, lOut);
			outputG = lOut[0];
			return true;
		}
		finally
		{
			SBMath.lDestroy(new TLInt[] {fN});
			SBMath.lDestroy(new TLInt[] {fK});
			SBMath.lDestroy(new TLInt[] {fD});
			SBMath.lDestroy(new TLInt[] {fK1});
			SBMath.lDestroy(new TLInt[] {fPow2});
		}
	}

	public static final boolean decrypt(TLInt intModulus, TLInt intGenerator, TLInt intPrivate, TLInt inputP, TLInt inputG, TLInt output)
	{
		if ((SBMath.lGreater(intGenerator, intModulus)) || (SBMath.lGreater(intPrivate, intModulus)) || (SBMath.lGreater(inputP, intModulus)) || (SBMath.lGreater(inputG, intModulus)))
			return false;

		TLInt[] lFD = new TLInt[1];
		SBMath.lCreate(lFD);
		TLInt fD = lFD[0];
		TLInt[] lFK1 = new TLInt[1];
		SBMath.lCreate(lFK1);
		TLInt fK1 = lFK1[0];
		try
		{
			TLInt[] lArr1 = new TLInt[] {fD};
			TLInt[] lArr2 = new TLInt[] {fK1};
			SBMath.lgcd(inputP, intModulus, lArr1, lArr2);
			fD = lArr1[0];
			fK1 = lArr2[0];
			lArr1 = new TLInt[] {fD};
			SBMath.lmModPower(fK1, intPrivate, intModulus, lArr1, new TSBMathProgressFunc(), null, false);
			fD = lArr1[0];
			lArr2 = new TLInt[] {fK1};
			SBMath.lMult(inputG, fD, lArr2);
			fK1 = lArr2[0];
			TLInt[] lOut = new TLInt[] {output};
			SBMath.lModEx(fK1, intModulus, lOut);
			output = lOut[0];
			return true;
		}
		finally
		{
			SBMath.lDestroy(new TLInt[] {fD});
			SBMath.lDestroy(new TLInt[] {fK1});
		}
	}

	public static final boolean sign(TLInt intModulus, TLInt intGenerator, TLInt intPrivate, TLInt inputH, TLInt outputR, TLInt outputS)
	{
		if ((SBMath.lGreater(intModulus, intGenerator)) || (SBMath.lGreater(intPrivate, intGenerator)) || (SBMath.lGreater(inputH, intGenerator)))
			return false;

		TLInt[] lK = new TLInt[1];
		SBMath.lCreate(lK);
		TLInt fK = lK[0];
		TLInt[] lK1 = new TLInt[1];
		SBMath.lCreate(lK1);
		TLInt fK1 = lK1[0];
		TLInt[] lD = new TLInt[1];
		SBMath.lCreate(lD);
		TLInt fD = lD[0];
		TLInt[] lKi = new TLInt[1];
		SBMath.lCreate(lKi);
		TLInt fKi = lKi[0];
		TLInt[] lNm1 = new TLInt[1];
		SBMath.lCreate(lNm1);
		TLInt fNm1 = lNm1[0];
		TLInt[] lX = new TLInt[1];
		SBMath.lCreate(lX);
		TLInt fX = lX[0];
		try
		{
			TLInt[] lArr = new TLInt[] {fNm1};
			SBMath.lSub(intGenerator, fD, lArr);
			fNm1 = lArr[0];
			for(;;) {
				lArr = new TLInt[] {fKi};
				SBMath.lGenerate(lArr, SBMath.lLength(intGenerator));
				fKi = lArr[0];
				while(SBMath.lGreater(fKi, intGenerator))
				{
					lArr = new TLInt[] {fKi};
					SBMath.lShr(lArr);
					fKi = lArr[0];
				}
				lArr = new TLInt[] {fKi};
				SBMath.lEnableFirstBit(lArr);
				fKi = lArr[0];
				/* checking if it is co-prime */
				TLInt[] lGcd = new TLInt[] {fK1};
				lArr = new TLInt[] {fK};
				SBMath.lgcd(fKi, fNm1, lGcd, lArr);
				fK1 = lGcd[0];
				fK = lArr[0];
				if (SBMath.lIsOne(fK1))
					break;
			}
			TLInt[] lOutR = new TLInt[] {outputR};
			SBMath.lmModPower(intPrivate, fKi, intGenerator, lOutR, new TSBMathProgressFunc(), null, false);
			outputR = lOutR[0];
			lArr = new TLInt[] {fK1};
			SBMath.lMult(outputR, inputH, lArr);
			fK1 = lArr[0];
			lArr = new TLInt[] {fX};
			SBMath.lModEx(fK1, fNm1, lArr);
			fX = lArr[0];
			lArr = new TLInt[] {fK1};
			if (SBMath.lGreater(intModulus, fX))
				SBMath.lCopy(lArr, intModulus);
			else
				SBMath.lAdd(intModulus, fNm1, lArr);
			fK1 = lArr[0];
			TLInt[] lOutS = new TLInt[] {outputS};
			SBMath.lSub(fK1, fX, lOutS);
			outputS = lOutS[0];
			lArr = new TLInt[] {fK1};
			SBMath.lMult(outputS, fK, lArr);
			fK1 = lArr[0];
			lOutS = new TLInt[] {outputS};
			SBMath.lModEx(fK1, fNm1, lOutS);
			outputS = lOutS[0];
			return true;
		}
		finally
		{
			SBMath.lDestroy(new TLInt[] {fK});
			SBMath.lDestroy(new TLInt[] {fK1});
			SBMath.lDestroy(new TLInt[] {fD});
			SBMath.lDestroy(new TLInt[] {fKi});
			SBMath.lDestroy(new TLInt[] {fNm1});
			SBMath.lDestroy(new TLInt[] {fX});
		}
	}

	public static final boolean verify(TLInt intModulus, TLInt intGenerator, TLInt intPublic, TLInt inputR, TLInt inputS, TLInt inputH)
	{
		if ((SBMath.lGreater(intModulus, intGenerator)) || (SBMath.lGreater(intPublic, intGenerator)) || (SBMath.lGreater(inputR, intGenerator)) || (SBMath.lGreater(inputS, intGenerator)) || (SBMath.lGreater(inputH, intGenerator)))
			return false;

		boolean result = false;
		TLInt[] lD = new TLInt[1];
		SBMath.lCreate(lD);
		TLInt fD = lD[0];
		TLInt[] lK1 = new TLInt[1];
		SBMath.lCreate(lK1);
		TLInt fK1 = lK1[0];
		TLInt[] lK2 = new TLInt[1];
		SBMath.lCreate(lK2);
		TLInt fK2 = lK2[0];
		try
		{
			TLInt[] lArr = new TLInt[] {fD};
			SBMath.lmModPower(inputR, inputS, intGenerator, lArr, new TSBMathProgressFunc(), null, false);
			fD = lArr[0];
			lArr = new TLInt[] {fK1};
			SBMath.lmModPower(inputS, inputH, intGenerator, lArr, new TSBMathProgressFunc(), null, false);
			fK1 = lArr[0];
			lArr = new TLInt[] {fK2};
			SBMath.lMult(fD, fK1, lArr);
			fK2 = lArr[0];
			lArr = new TLInt[] {fD};
			SBMath.lModEx(fK2, intGenerator, lArr);
			fD = lArr[0];
			lArr = new TLInt[] {fK1};
			SBMath.lmModPower(intPublic, intModulus, intGenerator, lArr, new TSBMathProgressFunc(), null, false);
			fK1 = lArr[0];
			result = SBMath.lEqual(fK1, fD);
		}
		finally
		{
			SBMath.lDestroy(new TLInt[] {fD});
			SBMath.lDestroy(new TLInt[] {fK1});
			SBMath.lDestroy(new TLInt[] {fK2});
		}

		return result;
	}

	public static final boolean encodeResult(byte[] inputR, byte[] inputS, byte[][] outputSignature, int[] outputSignatureLen)
	{
		boolean result = false;
		byte[] x = new byte[0];
		byte[] y = new byte[0];
		
		int lenY = (inputS != null) ? (inputS.length) : (0);
		int lenX = (inputR != null) ? (inputR.length) : (0);
		int requiredLen = 16 + lenY + lenX;

		if (outputSignatureLen[0] >= requiredLen)
		{
			/* we need to ensure that integer X and Y are not interpreted as negative integers by ASN.1 decoders */
			if ((inputR[0] & 255) < 128)
			{
				x = (byte[]) system.fpc_setlength_dynarr_generic(x, new byte[lenX], false, true);
				SBBufferUtils.sbMove(inputR, 0, x, 0, lenX);
			}
			else
			{
				/* adding a zero prefix to keep the value positive */
				x = (byte[]) system.fpc_setlength_dynarr_generic(x, new byte[lenX + 1], false, true);
				SBBufferUtils.sbMove(inputR, 0, x, 1, lenX);
				x[0] = 0;
			}

			if ((inputS[0] & 255) < 128)
			{
				y = (byte[]) system.fpc_setlength_dynarr_generic(y, new byte[lenY], false, true);
				SBBufferUtils.sbMove(inputS, 0, y, 0, lenY);
			}
			else
			{
				y = (byte[]) system.fpc_setlength_dynarr_generic(y, new byte[lenY + 1], false, true);
				SBBufferUtils.sbMove(inputS, 0, y, 1, lenY);
				y[0] = 0;
			}

			TElASN1ConstrainedTag asn1 = TElASN1ConstrainedTag.createInstance();
			try
			{
				asn1.setTagId((byte)48);
				/* sequence */
				TElASN1SimpleTag tempTag = ((TElASN1SimpleTag)(asn1.getField(asn1.addField(false))));
				tempTag.setTagId((byte)2);
				/* integer */
				tempTag.setContent(x);
				tempTag = ((TElASN1SimpleTag)(asn1.getField(asn1.addField(false))));
				tempTag.setTagId((byte)2);
				/* integer */
				tempTag.setContent(y);

				int[] lArr1 = new int[1];
				lArr1[0] = outputSignatureLen[0];
				result = asn1.saveToBuffer(outputSignature, lArr1);
				outputSignatureLen[0] = lArr1[0];
			}
			finally
			{
				Object[] tagArr = new Object[1];
				tagArr[0] = asn1;
				SBUtils.freeAndNil(tagArr);
				asn1 = (TElASN1ConstrainedTag)tagArr[0];
			}

			byte[][] xArr = new byte[1][];
			system.fpc_initialize_array_dynarr(xArr, 0);
			xArr[0] = x;
			SBUtils.releaseArray(/*ref*/ xArr);
			x = xArr[0];
			byte[][] yArr = new byte[1][];
			system.fpc_initialize_array_dynarr(yArr, 0);
			yArr[0] = y;
			SBUtils.releaseArray(/*ref*/ yArr);
			y = yArr[0];
		}
		else
		{
			outputSignatureLen[0] = requiredLen;
		}

		return result;
	}

	public static final boolean decodeResult(byte[] inputSignature, byte[][] outputR, int[] outputRLen, byte[][] outputS, int[] outputSLen)
	{
		byte[] tempBuffer1 = new byte[0];
		byte[] tempBuffer2 = new byte[0];

		TElASN1ConstrainedTag asn1 = TElASN1ConstrainedTag.createInstance();
		try
		{
			if (!(asn1.loadFromBuffer(inputSignature)) || (!asn1.getIsConstrained()) || (asn1.getCount() != 1)) /* sequence expected */
				return false;

			TElASN1ConstrainedTag tempTag = ((TElASN1ConstrainedTag)(asn1.getField(0)));
			/* sequence expected */
			if (((tempTag.getTagId() & 255) != 48) || (tempTag.getCount() != 2) || (tempTag.getField(0).getIsConstrained()) || (tempTag.getField(1).getIsConstrained()) || ((tempTag.getField(0).getTagId() & 255) != 2) || ((tempTag.getField(1).getTagId() & 255) != 2)) /* 2 integer expected */
				return false;

			tempBuffer1 = ((TElASN1SimpleTag)(tempTag.getField(0))).getContent();
			/* reading the first */
			tempBuffer2 = ((TElASN1SimpleTag)(tempTag.getField(1))).getContent();
			/* reading the second */
			if ((((tempBuffer1 != null) ? (tempBuffer1.length) : (0)) <= outputRLen[0]) && (((tempBuffer2 != null) ? (tempBuffer2.length) : (0)) <= outputSLen[0]))
			{
				/* saving the results */
				SBBufferUtils.sbMove(tempBuffer1, 0, outputR[0], 0, (tempBuffer1 != null) ? (tempBuffer1.length) : (0));
				outputRLen[0] = (tempBuffer1 != null) ? (tempBuffer1.length) : (0);
				SBBufferUtils.sbMove(tempBuffer2, 0, outputS[0], 0, (tempBuffer2 != null) ? (tempBuffer2.length) : (0));
				outputSLen[0] = (tempBuffer2 != null) ? (tempBuffer2.length) : (0);
			}
			else
			{
				outputRLen[0] = (tempBuffer1 != null) ? (tempBuffer1.length) : (0);
				outputSLen[0] = (tempBuffer2 != null) ? (tempBuffer2.length) : (0);
				return false;
			}

			/* success */
			return true;
		}
		finally
		{
			Object[] lArr1 = new Object[1];
			lArr1[0] = asn1;
			SBUtils.freeAndNil(lArr1);
			asn1 = (TElASN1ConstrainedTag)lArr1[0];
			byte[][] lArr12 = new byte[1][];
			system.fpc_initialize_array_dynarr(lArr12, 0);
			lArr12[0] = tempBuffer1;
			SBUtils.releaseArray(/*ref*/ lArr12);
			tempBuffer1 = lArr12[0];
			byte[][] lArr13 = new byte[1][];
			system.fpc_initialize_array_dynarr(lArr13, 0);
			lArr13[0] = tempBuffer2;
			SBUtils.releaseArray(/*ref*/ lArr13);
			tempBuffer2 = lArr13[0];
		}
	}

	static final byte[] formatIntegerValue(byte[] value)
	{
		byte[] result = new byte[0];

		int valueSize = (value != null) ? (value.length) : (0);

		if (valueSize != 0)
		{
			/* we need to ensure that MPI values are not interpreted as negative integers by ASN.1 decoders */
			if ((value[0] & 255) < 128)
			{
				result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[valueSize], false, true);
				SBBufferUtils.sbMove(value, 0, result, 0, valueSize);
			}
			else
			{
				/* adding prefix zero */
				result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[valueSize + 1], false, true);
				SBBufferUtils.sbMove(value, 0, result, 1, valueSize);
				result[0] = 0;
			}
		}
		else
		{
			result = SBBufferUtils.getByteArrayFromByte((byte)0);
		}

		return result;
	}

	public static final boolean encodePublicKey(byte[] modulus, byte[] generator, byte[] publicKey, byte[][] result, int[] resultLen)
	{
		byte[] x = new byte[0];
		TElASN1ConstrainedTag asn1 = TElASN1ConstrainedTag.createInstance();
		try
		{
			/*
			// formatting SubjectPublicKeyInfo.algorithm.algorithm field
			*/
			asn1.setTagId((byte)48);
			/* sequence */
			TElASN1ConstrainedTag tempTag = ((TElASN1ConstrainedTag)(asn1.getField(asn1.addField(true))));
			tempTag.setTagId((byte)48);
			/* sequence */
			TElASN1SimpleTag tempTag2 = ((TElASN1SimpleTag)(tempTag.getField(tempTag.addField(false))));
			tempTag2.setTagId((byte)6);
			/* object identifier */
			tempTag2.setContent(SBStrUtils.strToOID(SB_ELGAMAL_OID));

			/*
			// formatting SubjectPublicKeyInfo.algorithm.parameters field
			*/
			TElASN1ConstrainedTag tempTag4 = ((TElASN1ConstrainedTag)(tempTag.getField(tempTag.addField(true))));
			tempTag4.setTagId((byte)48);
			/* sequence */
			TElASN1SimpleTag tempTag3 = ((TElASN1SimpleTag)(tempTag4.getField(tempTag4.addField(false))));
			tempTag3.setTagId((byte)2);
			/* integer */
			tempTag3.setContent(formatIntegerValue(modulus));
			tempTag3 = ((TElASN1SimpleTag)(tempTag4.getField(tempTag4.addField(false))));
			/* integer */
			tempTag3.setTagId((byte)2);
			tempTag3.setContent(formatIntegerValue(generator));
			tempTag3 = TElASN1SimpleTag.createInstance();
			try
			{
				tempTag3.setTagId((byte)2);
				/* integer */
				tempTag3.setContent(formatIntegerValue(publicKey));

				byte[][] argBytes = new byte[1][];
				system.fpc_initialize_array_dynarr(argBytes, 0);
				argBytes[0] = x;
				int[] argInt = new int[1];
				argInt[0] = 0;
				tempTag3.saveToBuffer(argBytes, argInt);
				x = argBytes[0];
				x = (byte[]) system.fpc_setlength_dynarr_generic(x, new byte[argInt[0]], false, true);

				byte[][] argBytes1 = new byte[1][];
				system.fpc_initialize_array_dynarr(argBytes1, 0);
				argBytes1[0] = x;
				int[] argInt1 = new int[1];
				argInt1[0] = argInt[0];
				tempTag3.saveToBuffer(argBytes1, argInt1);
				x = argBytes1[0];
				x = (byte[]) system.fpc_setlength_dynarr_generic(x, new byte[argInt1[0]], false, true);
			}
			finally
			{
				Object[] tagArr = new Object[1];
				tagArr[0] = tempTag3;
				SBUtils.freeAndNil(tagArr);
				tempTag3 = (TElASN1SimpleTag)tagArr[0];
			}

			/* embedding the publicKey to the BIT STRING */
			tempTag3 = ((TElASN1SimpleTag)(asn1.getField(asn1.addField(false))));
			tempTag3.setTagId((byte)3);
			/* bit string */
			tempTag3.setContent(SBBufferUtils.sbConcatArrays((byte)0, x));

			byte[][] argBytes2 = new byte[1][];
			system.fpc_initialize_array_dynarr(argBytes2, 0);
			argBytes2[0] = result[0];
			int[] argInt2 = new int[1];
			argInt2[0] = resultLen[0];
			boolean saveToBufferRes = asn1.saveToBuffer(argBytes2, argInt2);
			result[0] = argBytes2[0];
			resultLen[0] = argInt2[0];
			return saveToBufferRes;
		}
		finally
		{
			Object[] argArr = new Object[1];
			argArr[0] = asn1;
			SBUtils.freeAndNil(argArr);
			asn1 = (TElASN1ConstrainedTag)argArr[0];
			byte[][] argArr1 = new byte[1][];
			system.fpc_initialize_array_dynarr(argArr1, 0);
			argArr1[0] = x;
			SBUtils.releaseArray(/*ref*/ argArr1);
			x = argArr1[0];
		}
	}

	public static final boolean decodePublicKey(byte[] publicKeyBlob, byte[][] modulus, int[] modulusLen, byte[][] generator, int[] generatorLen,
	        byte[][] publicKey, int[] publicKeyLen)
	{
		boolean result = false;
		int resultSize = (publicKeyBlob != null) ? (publicKeyBlob.length) : (0);

		if ((resultSize <= modulusLen[0]) && (resultSize <= generatorLen[0]) && (resultSize <= publicKeyLen[0]))
		{
			TElASN1ConstrainedTag asn1 = new TElASN1ConstrainedTag();
			try
			{
				/* loading SubjectPublicKeyInfo sequence */
				if (!(asn1.loadFromBuffer(publicKeyBlob)) || (asn1.getCount() != 1) || (!(asn1.getField(0).checkType((byte)48, true))) || (((TElASN1ConstrainedTag)(asn1.getField(0))).getCount() != 2) || (!(((TElASN1ConstrainedTag)(asn1.getField(0))).getField(0).checkType((byte)48, true))) || (!(((TElASN1ConstrainedTag)(asn1.getField(0))).getField(1).checkType((byte)3, false))))
					return false;

				/* algorithm.algorithm field is of type "object identifier" */
				TElASN1ConstrainedTag algParams = ((TElASN1ConstrainedTag)(((TElASN1ConstrainedTag)(asn1.getField(0))).getField(0)));
				if ((algParams.getCount() != 2) || (!(algParams.getField(0).checkType((byte)6, false))) || (!(algParams.getField(1).checkType((byte)48, true))) || (!SBBufferUtils.compareContent(((TElASN1SimpleTag)(algParams.getField(0))).getContent(), SBStrUtils.strToOID(SB_ELGAMAL_OID))))
					return false;

				/* algorithm.parameters field is a sequence */
				TElASN1ConstrainedTag algParamsContent = ((TElASN1ConstrainedTag)(algParams.getField(1)));
				/* algorithm.parameters must contain sequence of 2 "integer" fields */
				if ((algParamsContent.getCount() != 2) || (!(algParamsContent.getField(0).checkType((byte)2, false))) || (!(algParamsContent.getField(1).checkType((byte)2, false))))
					return false;

				/* reading field values */
				boolean bufferTooSmall = (((TElASN1SimpleTag)(algParamsContent.getField(0))).getContent() != null ? (((TElASN1SimpleTag)(algParamsContent.getField(0))).getContent().length) : (0)) > modulusLen[0] || (((TElASN1SimpleTag)(algParamsContent.getField(1))).getContent() != null ? (((TElASN1SimpleTag)(algParamsContent.getField(1))).getContent().length) : (0)) > generatorLen[0] || (((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(asn1.getField(0))).getField(1))).getContent() != null ? (((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(asn1.getField(0))).getField(1))).getContent().length) : (0)) > publicKeyLen[0];
				modulusLen[0] = (((TElASN1SimpleTag)(algParamsContent.getField(0))).getContent() != null ? (((TElASN1SimpleTag)(algParamsContent.getField(0))).getContent().length) : (0));
				generatorLen[0] = (((TElASN1SimpleTag)(algParamsContent.getField(1))).getContent() != null ? (((TElASN1SimpleTag)(algParamsContent.getField(1))).getContent().length) : (0));
				publicKeyLen[0] = (((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(asn1.getField(0))).getField(1))).getContent() != null ? (((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(asn1.getField(0))).getField(1))).getContent().length) : (0));

				if (!bufferTooSmall)
				{
					SBBufferUtils.sbMove(((TElASN1SimpleTag)(algParamsContent.getField(0))).getContent(), 0, modulus[0], 0, modulusLen[0]);
					SBBufferUtils.sbMove(((TElASN1SimpleTag)(algParamsContent.getField(1))).getContent(), 0, generator[0], 0, generatorLen[0]);

					byte[] pubKeyBytes = ((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(asn1.getField(0))).getField(1))).getContent();
					if (((pubKeyBytes != null) ? (pubKeyBytes.length) : (0)) > 0 && (pubKeyBytes[0] & 255) == 0)
						pubKeyBytes = SBBufferUtils.cloneArray(pubKeyBytes, 1, ((pubKeyBytes != null) ? (pubKeyBytes.length) : (0)) - 1);

					byte[] pubKey;

					int[] argInt = new int[1];
					argInt[0] = 0;
					pubKey = SBASN1Tree.asn1ReadSimpleValue(pubKeyBytes, argInt);
					publicKeyLen[0] = (pubKey != null ? pubKey.length : 0);
					SBBufferUtils.sbMove(pubKey, 0, publicKey[0], 0, publicKeyLen[0]);

					result = true;
				}
				
			}
			finally
			{
				Object[] argArr = new Object[1];
				argArr[0] = asn1;
				SBUtils.freeAndNil(argArr);
				asn1 = (TElASN1ConstrainedTag)argArr[0];
			}
		}
		else
		{
			modulusLen[0] = resultSize;
			generatorLen[0] = resultSize;
			publicKeyLen[0] = resultSize;
		}
		return result;

	}

	public static final boolean encodePrivateKey(byte[] modulus, byte[] generator, byte[] privateKey, byte[][] result, int[] resultLen)
	{
		byte[] x = new byte[0];
		TElASN1ConstrainedTag asn1 = TElASN1ConstrainedTag.createInstance();
		try
		{
			/*
			// formatting ASN1 structure
			//
			// SEQUENCE {
			//   INTEGER (0),
			*/
			asn1.setTagId((byte)48);
			/* sequence */
			TElASN1SimpleTag tempTag = ((TElASN1SimpleTag)(asn1.getField(asn1.addField(false))));
			tempTag.setTagId((byte)2);
			/* integer */
			SBASN1Tree.asn1WriteInteger(tempTag, 0);

			/*
			// formatting AlgorithmIdentifier field
			// SEQUENCE(2) {
			//   OBJECT IDENTIFIER,
			//   SEQUENCE {
			//     INTEGER,
			//     INTEGER
			//   }
			// },
			*/
			TElASN1ConstrainedTag tempTag2 = ((TElASN1ConstrainedTag)(asn1.getField(asn1.addField(true))));
			tempTag2.setTagId((byte)48);
			/* sequence */
			TElASN1SimpleTag tempTag3 = ((TElASN1SimpleTag)(tempTag2.getField(tempTag2.addField(false))));
			tempTag3.setTagId((byte)6);
			/* object identifier */
			tempTag3.setContent(SBStrUtils.strToOID(SB_ELGAMAL_OID));
			TElASN1ConstrainedTag tempTag4 = ((TElASN1ConstrainedTag)(tempTag2.getField(tempTag2.addField(true))));
			tempTag4.setTagId((byte)48);
			/* sequence */
			tempTag3 = ((TElASN1SimpleTag)(tempTag4.getField(tempTag4.addField(false))));
			tempTag3.setTagId((byte)2);
			/* integer */
			tempTag3.setContent(formatIntegerValue(modulus));
			tempTag3 = ((TElASN1SimpleTag)(tempTag4.getField(tempTag4.addField(false))));
			/* integer */
			tempTag3.setTagId((byte)2);
			tempTag3.setContent(formatIntegerValue(generator));

			/*
			// formatting PrivateKey contents
			// BIT STRING ( INTEGER )
			*/
			tempTag3 = TElASN1SimpleTag.createInstance();
			try
			{
				tempTag3.setTagId((byte)2);
				/* integer */
				tempTag3.setContent(formatIntegerValue(privateKey));

				byte[][] argBytes = new byte[1][];
				system.fpc_initialize_array_dynarr(argBytes, 0);
				argBytes[0] = x;
				int[] argInt = new int[1];
				argInt[0] = 0;
				tempTag3.saveToBuffer(argBytes, argInt);
				x = argBytes[0];
				x = (byte[]) system.fpc_setlength_dynarr_generic(x, new byte[argInt[0]], false, true);

				byte[][] argBytes1 = new byte[1][];
				system.fpc_initialize_array_dynarr(argBytes1, 0);
				argBytes1[0] = x;
				int[] argInt2 = new int[1];
				argInt2[0] = argInt[0];
				tempTag3.saveToBuffer(argBytes1, argInt2);
				x = argBytes1[0];
				x = (byte[]) system.fpc_setlength_dynarr_generic(x, new byte[argInt2[0]], false, true);
			}
			finally
			{
				Object[] tagArr = new Object[1];
				tagArr[0] = tempTag3;
				SBUtils.freeAndNil(tagArr);
				tempTag3 = (TElASN1SimpleTag)tagArr[0];
			}

			/* embedding the privateKey to the BIT STRING */
			tempTag3 = ((TElASN1SimpleTag)(asn1.getField(asn1.addField(false))));
			tempTag3.setTagId((byte)3);
			/* bit string */
			tempTag3.setContent(SBBufferUtils.sbConcatArrays((byte)0, x));

			byte[][] argBytes2 = new byte[1][];
			system.fpc_initialize_array_dynarr(argBytes2, 0);
			argBytes2[0] = result[0];
			int[] argInt3 = new int[1];
			argInt3[0] = resultLen[0];
			boolean saveToBufferRes = asn1.saveToBuffer(argBytes2, argInt3);
			result[0] = argBytes2[0];
			resultLen[0] = argInt3[0];
			return saveToBufferRes;
		}
		finally
		{
			Object[] argArr = new Object[1];
			argArr[0] = asn1;
			SBUtils.freeAndNil(argArr);
			asn1 = (TElASN1ConstrainedTag)argArr[0];
			byte[][] argArr1 = new byte[1][];
			system.fpc_initialize_array_dynarr(argArr1, 0);
			argArr1[0] = x;
			SBUtils.releaseArray(/*ref*/ argArr1);
			x = argArr1[0];
		}
	}

	public static final boolean decodePrivateKey(byte[] privateKeyBlob, byte[][] modulus, int[] modulusLen, byte[][] generator, int[] generatorLen,
	        byte[][] privateKey, int[] privateKeyLen)
	{
		boolean result = false;
		int resultSize = (privateKeyBlob != null) ? (privateKeyBlob.length) : (0);

		if ((resultSize <= modulusLen[0]) && (resultSize <= generatorLen[0]) && (resultSize <= privateKeyLen[0]))
		{
			TElASN1ConstrainedTag asn1 = new TElASN1ConstrainedTag();
			try
			{
				/* loading PrivateKeyInfo sequence */
				if (!(asn1.loadFromBuffer(privateKeyBlob)) || (asn1.getCount() != 1) || (!(asn1.getField(0).checkType((byte)48, true))) || (((TElASN1ConstrainedTag)(asn1.getField(0))).getCount() != 3) || (!(((TElASN1ConstrainedTag)(asn1.getField(0))).getField(0).checkType((byte)2, false))) || (!(((TElASN1ConstrainedTag)(asn1.getField(0))).getField(1).checkType((byte)48, true))) || (!(((TElASN1ConstrainedTag)(asn1.getField(0))).getField(2).checkType((byte)3, false))) || (SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(asn1.getField(0))).getField(0))) != 0))
					/* first field is a version field - integer containing 0 */
					return false;

				/* algorithm.algorithm field is of type "object identifier" */
				TElASN1ConstrainedTag algParams = ((TElASN1ConstrainedTag)(((TElASN1ConstrainedTag)(asn1.getField(0))).getField(1)));
				if ((algParams.getCount() != 2) || (!(algParams.getField(0).checkType((byte)6, false))) || (!(algParams.getField(1).checkType((byte)48, true))) || (!SBBufferUtils.compareContent(((TElASN1SimpleTag)(algParams.getField(0))).getContent(), SBStrUtils.strToOID(SB_ELGAMAL_OID))))
					return false;

				/* algorithm.parameters field is a sequence */
				TElASN1ConstrainedTag algParamsContent = ((TElASN1ConstrainedTag)(algParams.getField(1)));
				/* algorithm.parameters must contain sequence of 2 "integer" fields */
				if ((algParamsContent.getCount() != 2) || (!(algParamsContent.getField(0).checkType((byte)2, false))) || (!(algParamsContent.getField(1).checkType((byte)2, false))))
					return false;

				/* reading field values */
				boolean bufferTooSmall = (((TElASN1SimpleTag)(algParamsContent.getField(0))).getContent() != null ? (((TElASN1SimpleTag)(algParamsContent.getField(0))).getContent().length) : (0)) > modulusLen[0] || (((TElASN1SimpleTag)(algParamsContent.getField(1))).getContent() != null ? (((TElASN1SimpleTag)(algParamsContent.getField(1))).getContent().length) : (0)) > generatorLen[0] || (((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(asn1.getField(0))).getField(2))).getContent() != null ? (((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(asn1.getField(0))).getField(2))).getContent().length) : (0)) > privateKeyLen[0];
				modulusLen[0] = (((TElASN1SimpleTag)(algParamsContent.getField(0))).getContent() != null ? (((TElASN1SimpleTag)(algParamsContent.getField(0))).getContent().length) : (0));
				generatorLen[0] = (((TElASN1SimpleTag)(algParamsContent.getField(1))).getContent() != null ? (((TElASN1SimpleTag)(algParamsContent.getField(1))).getContent().length) : (0));
				privateKeyLen[0] = (((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(asn1.getField(0))).getField(2))).getContent() != null ? (((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(asn1.getField(0))).getField(2))).getContent().length) : (0));

				if (!bufferTooSmall)
				{
					SBBufferUtils.sbMove(((TElASN1SimpleTag)(algParamsContent.getField(0))).getContent(), 0, modulus[0], 0, modulusLen[0]);
					SBBufferUtils.sbMove(((TElASN1SimpleTag)(algParamsContent.getField(1))).getContent(), 0, generator[0], 0, generatorLen[0]);

					byte[] privKeyBytes = ((TElASN1SimpleTag)(((TElASN1ConstrainedTag)(asn1.getField(0))).getField(2))).getContent();
					if (((privKeyBytes != null) ? (privKeyBytes.length) : (0)) > 0 && (privKeyBytes[0] & 255) == 0)
						privKeyBytes = SBBufferUtils.cloneArray(privKeyBytes, 1, ((privKeyBytes != null) ? (privKeyBytes.length) : (0)) - 1);

					byte[] privKey;

					int[] argInt = new int[1];
					argInt[0] = 0;
					privKey = SBASN1Tree.asn1ReadSimpleValue(privKeyBytes, argInt);
					privateKeyLen[0] = (privKey != null ? privKey.length : 0);
					SBBufferUtils.sbMove(privKey, 0, privateKey[0], 0, privateKeyLen[0]);

					result = true;
				}
				
			}
			finally
			{
				Object[] argArr = new Object[1];
				argArr[0] = asn1;
				SBUtils.freeAndNil(argArr);
				asn1 = (TElASN1ConstrainedTag)argArr[0];
			}
		}
		else
		{
			modulusLen[0] = resultSize;
			generatorLen[0] = resultSize;
			privateKeyLen[0] = resultSize;
		}
		return result;

	}

	public static final boolean externalGenerationSupported()
	{
		return true;
	}

	/* throws a checked exception without declaring it */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}

}
