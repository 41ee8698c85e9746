/*
 * Implements DSA over big integers: verifying and making signatures, generating domain parameters
 * and key pairs either in-house or through the Java platform's DSA generators, checking keys, and
 * encoding or decoding keys and signatures as ASN.1 sequences. Big integers are TLInt values kept
 * in one-element arrays so SBMath calls can replace them; they are set up with SBMath.lCreate and
 * released with lDestroy. Many methods take byte[][] holders with int[] capacities; when a
 * capacity is too small they write the required sizes back and return false, so the caller can
 * retry. The seeded generate and both externalGenerate overloads emit a version-0 sequence of p,
 * q, g, y, x, which decodePrivateKeyClassic reads back. decodePrivateKey falls back to
 * decodePrivateKeyJKS when that layout throws.
 */
package obnorix.Base;

import java.security.AlgorithmParameterGenerator;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAGenParameterSpec;
import java.security.spec.DSAParameterSpec;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Every member is static, and the only state shared between calls is the SBRandom generator, which
 * generateDSAQ reseeds through SBRandom.sbRndSeedTime.
 */
public final class SBDSA 
{

/**
 * Instances carry no state.
 */
public SBDSA()
{
}

/**
 * Checks a signature (r, s) against a hash using public key y and domain p, q, g, all given as
 * byte arrays, where null counts as length zero. Input outside the ranges tested below gives false
 * without throwing. The arithmetic is v = ((g^u1 * y^u2) mod p) mod q, with u1 = H*w and u2 = r*w
 * modulo q, and the signature holds only when v equals r.
 */
public static final boolean validateSignature(byte[] hash, byte[] p, byte[] q, byte[] g, byte[] y, byte[] r, byte[] s)
{
	// Each holder has one element so SBMath can replace the TLInt it holds; all nine are destroyed
	// in the finally block, even when an exception escapes.
	TLInt[] hashValue = new TLInt[1];
	TLInt[] pValue = new TLInt[1];
	TLInt[] qValue = new TLInt[1];
	TLInt[] gValue = new TLInt[1];
	TLInt[] yValue = new TLInt[1];
	TLInt[] rValue = new TLInt[1];
	TLInt[] sValue = new TLInt[1];
	TLInt[] tmpA = new TLInt[1];
	TLInt[] tmpW = new TLInt[1];
	boolean result;

	SBMath.lCreate(hashValue);
	SBMath.lCreate(pValue);
	SBMath.lCreate(qValue);
	SBMath.lCreate(gValue);
	SBMath.lCreate(yValue);
	SBMath.lCreate(rValue);
	SBMath.lCreate(sValue);
	SBMath.lCreate(tmpA);
	SBMath.lCreate(tmpW);
	try
	{
		SBMath.pointerToLInt(hashValue, hash, (hash != null) ? hash.length : 0);
		SBMath.pointerToLInt(pValue, p, (p != null) ? p.length : 0);
		SBMath.pointerToLInt(qValue, q, (q != null) ? q.length : 0);
		SBMath.pointerToLInt(gValue, g, (g != null) ? g.length : 0);
		SBMath.pointerToLInt(yValue, y, (y != null) ? y.length : 0);
		SBMath.pointerToLInt(rValue, r, (r != null) ? r.length : 0);
		SBMath.pointerToLInt(sValue, s, (s != null) ? s.length : 0);

		// the hash is cut down to the byte size of q
		int qBytes = SBMath.lBitCount(qValue[0]) + 7 >>> 3;
		// Byte length is derived from the bit count, so leading zero bytes in the hash make it
		// count shorter. With a 160-bit q (20 bytes) and a 32-byte hash, excess is 12 and the hash
		// is shifted right by 96 bits, keeping its leading 20 bytes; if the hash's first byte is
		// zero, excess is only 11.
		int excess = (SBMath.lBitCount(hashValue[0]) + 7 >>> 3) - qBytes;
		if (excess > 0)
		{
			// lShrNum writes into a separate holder, so the result is copied back into hashValue.
			SBMath.lShrNum(hashValue[0], tmpA, excess << 3);
			SBMath.lCopy(hashValue, tmpA[0]);
		}
		// q, g, y, s and r must each be at most p, and r and s must be nonzero and strictly below
		// q; anything else takes the false branch before any modular arithmetic.
		if (!SBMath.lGreater(qValue[0], pValue[0]) && !SBMath.lGreater(gValue[0], pValue[0]) &&
			!SBMath.lGreater(yValue[0], pValue[0]) && !SBMath.lGreater(sValue[0], pValue[0]) &&
			!SBMath.lGreater(rValue[0], pValue[0]) &&
			SBMath.lBitCount(rValue[0]) > 0 && SBMath.lBitCount(sValue[0]) > 0 &&
			SBMath.lGreater(qValue[0], rValue[0]) && SBMath.lGreater(qValue[0], sValue[0]))
		{
			// tmpW is the inverse of s modulo q
			SBMath.lgcd(sValue[0], qValue[0], tmpA, tmpW);
			// u1 = H * w mod q goes into sValue, because s is not needed once its inverse is
			// known.
			SBMath.lMult(hashValue[0], tmpW[0], tmpA);
			SBMath.lModEx(tmpA[0], qValue[0], sValue);
			// u2 = r * w mod q goes into hashValue, which the hash no longer needs.
			SBMath.lMult(rValue[0], tmpW[0], tmpA);
			SBMath.lModEx(tmpA[0], qValue[0], hashValue);
			SBMath.lmModPower(gValue[0], sValue[0], pValue[0], tmpA, new TSBMathProgressFunc(), null, false);
			// gValue is overwritten with y^u2 mod p; the original g was last read on the line
			// above.
			SBMath.lmModPower(yValue[0], hashValue[0], pValue[0], gValue, new TSBMathProgressFunc(), null, false);
			// The product is reduced mod p first and then mod q to give v; swapping the two
			// reductions would give a different value.
			SBMath.lMult(gValue[0], tmpA[0], sValue);
			SBMath.lModEx(sValue[0], pValue[0], tmpA);
			SBMath.lModEx(tmpA[0], qValue[0], sValue);
			// rValue is never modified, so this compares v with the r that was passed in; it is
			// the only way to return true.
			result = SBMath.lEqual(sValue[0], rValue[0]);
		}
		else
		{
			result = false;
		}
	}
	finally
	{
		SBMath.lDestroy(hashValue);
		SBMath.lDestroy(pValue);
		SBMath.lDestroy(qValue);
		SBMath.lDestroy(gValue);
		SBMath.lDestroy(yValue);
		SBMath.lDestroy(rValue);
		SBMath.lDestroy(sValue);
		SBMath.lDestroy(tmpA);
		SBMath.lDestroy(tmpW);
	}
	return result;
}

/**
 * Builds a 160-bit odd candidate for q into q[0] and leaves the 25 bytes used in seed[0], which
 * must hold at least 25 bytes. The caller tests primality and calls again on failure. Two SHA-1
 * digests are XORed: one over 25 fresh random bytes, and one over the same bytes with the last
 * byte replaced by the caller's seed byte at index 24 plus one.
 */
static final void generateDSAQ(final TLInt[] q, byte[][] seed)
{
	TMessageDigest160 digest1, digest2;
	byte[] tmpSeed, qBuf, tmpBuf1, tmpBuf2;
	int i;

	digest1 = new TMessageDigest160();
	digest2 = new TMessageDigest160();
	tmpSeed = SBBufferUtils.newByteArray(25);
	qBuf = SBBufferUtils.newByteArray(20);

	// The generator is reseeded from the time before each candidate's 25 random bytes are drawn.
	SBRandom.sbRndSeedTime();
	for (i = 0; i <= 24; ++i)
		tmpSeed[i] = (byte)(SBRandom.sbRndGenerate(256) & 0xff);
	SBSHA.hashSHA1(tmpSeed, 25).fpcDeepCopy(digest1);
	// The replacement byte is read from the caller's seed, not from tmpSeed, and is taken mod 256,
	// so 0xff becomes 0x00.
	tmpSeed[24] = (byte)((seed[0][24] & 0xff) + 1 & 0xff);
	SBSHA.hashSHA1(tmpSeed, 25).fpcDeepCopy(digest2);

	tmpBuf1 = SBBufferUtils.digestToByteArray160(digest1);
	tmpBuf2 = SBBufferUtils.digestToByteArray160(digest2);
	// q's bytes are the byte-wise XOR of the two 20-byte digests.
	for (i = 0; i <= 19; ++i)
		qBuf[i] = (byte)((tmpBuf2[i] & 0xff ^ tmpBuf1[i] & 0xff) & 0xff);
	try
	{
		// Forcing the high bit of the first byte and the low bit of the last byte makes the
		// 20-byte value a full 160 bits and odd, so no even candidate reaches the primality test.
		qBuf[0] = (byte)((qBuf[0] & 0xff | 0x80) & 0xff);
		qBuf[19] = (byte)((qBuf[19] & 0xff | 1) & 0xff);

		SBMath.pointerToLInt(q, qBuf, 20);
		// The seed is copied out only after q is set, so the next call's replacement byte comes
		// from this candidate's seed.
		SBBufferUtils.sbMove(tmpSeed, 0, seed[0], 0, 25);
	}
	finally
	{
		// The two digest byte arrays are released even if the conversion above throws.
		byte[][] buf1Holder = {tmpBuf1};
		byte[][] buf2Holder = {tmpBuf2};
		SBUtils.releaseArrays(buf1Holder, buf2Holder);
	}
}

/**
 * Forms a candidate p = q * m + n. m is fresh random data of (nBits - 160) / 8 bytes and is handed
 * back through m, where generate later uses it as an exponent. For nBits 1024 that is 108 bytes
 * (864 bits), which with a 160-bit q gives about 1024 bits. n is created here with lCreate and
 * added as it stands. The caller checks the size and primality of p.
 */
static final void generateDSAP(final TLInt[] p, final TLInt q, final TLInt[] m, int nBits)
{
	TLInt[] tmp1 = new TLInt[1];
	TLInt[] n = new TLInt[1];

	SBMath.lCreate(tmp1);
	SBMath.lCreate(n);

	SBRandom.sbRndGenerateLInt(m, nBits - 160 >>> 3);
	SBMath.lDisableFirstBit(m);
	SBMath.lMult(q, m[0], tmp1);
	SBMath.lAdd(tmp1[0], n[0], p);
	// Only tmp1 and n are released here; p and m belong to the caller.
	SBMath.lDestroy(tmp1);
	SBMath.lDestroy(n);
}

/**
 * Generates DSA parameters and a key pair with the Java platform's KeyPairGenerator and returns p,
 * q, g, y and x as byte arrays through the five holders. When nNow is 160 the generator is
 * initialised from the length alone; otherwise an AlgorithmParameterGenerator first builds
 * parameters for a length-bit p and an nNow-bit q. Any failure, checked or not, propagates
 * unchecked through rethrowUnchecked.
 */
static final void intExternalGenerateJava(int length, int nNow, /*out*/ byte[][] p, /*out*/ byte[][] q, /*out*/ byte[][] g, /*out*/ byte[][] y, /*out*/ byte[][] x)
{
	try
	{
		KeyPairGenerator generator;
		KeyPair keyPair;
		DSAPublicKey dsaKey;
		DSAPrivateKey dsaX;
		DSAParams dsaParams;

		// Clearing the holders first means any holder not reached before a failure ends up null.
		p[0] = null;
		q[0] = null;
		g[0] = null;
		y[0] = null;
		x[0] = null;

		generator = KeyPairGenerator.getInstance("DSA");
		// Only nNow equal to 160 takes the length-only path, which leaves the size of q to the
		// provider.
		if (nNow == 160)
			generator.initialize(length);
		else
		{
			AlgorithmParameterGenerator paramGen = AlgorithmParameterGenerator.getInstance("DSA");
			paramGen.init(new DSAGenParameterSpec(length, nNow));
			// The generated AlgorithmParameters are converted to a DSAParameterSpec, which then
			// initialises the key pair generator.
			generator.initialize(paramGen.generateParameters().getParameterSpec(DSAParameterSpec.class));
		}

		keyPair = generator.genKeyPair();

		dsaKey = (DSAPublicKey) keyPair.getPublic();
		dsaX = (DSAPrivateKey) keyPair.getPrivate();
		// p, q and g come from the public key's parameters; y and x come from the two halves of
		// the key.
		dsaParams = dsaKey.getParams();

		// BigInteger.toByteArray gives big-endian two's complement, which can carry a leading zero
		// byte when the top bit is set. Each result goes through SBUtils.jByteArrayToByteArray and
		// then SBMath.javaIntToSBBInt before it is stored.
		p[0] = SBMath.javaIntToSBBInt(SBUtils.jByteArrayToByteArray(dsaParams.getP().toByteArray()));
		q[0] = SBMath.javaIntToSBBInt(SBUtils.jByteArrayToByteArray(dsaParams.getQ().toByteArray()));
		g[0] = SBMath.javaIntToSBBInt(SBUtils.jByteArrayToByteArray(dsaParams.getG().toByteArray()));
		y[0] = SBMath.javaIntToSBBInt(SBUtils.jByteArrayToByteArray(dsaKey.getY().toByteArray()));
		x[0] = SBMath.javaIntToSBBInt(SBUtils.jByteArrayToByteArray(dsaX.getX().toByteArray()));
	}
	catch (Throwable ex)
	{
		// rethrowUnchecked always throws; the throw keyword here only marks this path as ending.
		throw rethrowUnchecked(ex);
	}
}

/**
 * Runs intExternalGenerateJava into local holders and then copies the five results into the
 * caller's holders; if the Java step throws, the caller's holders stay untouched.
 */
static final void intExternalGenerate(int length, int nNow, /*out*/ byte[][] p, /*out*/ byte[][] q, /*out*/ byte[][] g, /*out*/ byte[][] y, /*out*/ byte[][] x)
{
	byte[][] p0 = new byte[1][];
	byte[][] q0 = new byte[1][];
	byte[][] g0 = new byte[1][];
	byte[][] y0 = new byte[1][];
	byte[][] x0 = new byte[1][];

	intExternalGenerateJava(length, nNow, p0, q0, g0, y0, x0);
	p[0] = p0[0]; q[0] = q0[0]; g[0] = g0[0]; y[0] = y0[0]; x[0] = x0[0];
}

/**
 * Generates domain parameters with a 160-bit q and a key pair in-house, writing each value into
 * the caller's holders. If any capacity for p, y, g or x is below size / 8 bytes, or the capacity
 * for q is below 20, the required sizes are written back and false is returned; for size 1024 that
 * means 128 bytes each and 20 for q. Neither search loop exits except on success, and there is no
 * cancellation hook.
 */
public static final boolean generate(int size, byte[][] p, final int[] pLen, byte[][] q, final int[] qLen, byte[][] g, final int[] gLen, byte[][] y, final int[] yLen, byte[][] x, final int[] xLen)
{
	byte[][] seed;
	int extent, lengthCut;

	// This 25-byte seed is shared across the generateDSAQ calls, which read its last byte and
	// overwrite it with each candidate's seed.
	seed = new byte[][] { SBBufferUtils.newByteArray(25) };
	extent = size >>> 3;
	if (extent <= pLen[0] && extent <= yLen[0] && extent <= gLen[0] && extent <= xLen[0] &&
		qLen[0] >= 20)
	{
		TLInt[] qValue = new TLInt[1];
		TLInt[] pValue = new TLInt[1];
		TLInt[] gValue = new TLInt[1];
		TLInt[] xValue = new TLInt[1];
		TLInt[] yValue = new TLInt[1];
		TLInt[] tmpN = new TLInt[1];
		TLInt[] tmpM = new TLInt[1];
		TLInt[] tmpLBound = new TLInt[1];

		SBMath.lCreate(qValue);
		SBMath.lCreate(pValue);
		SBMath.lCreate(gValue);
		SBMath.lCreate(xValue);
		SBMath.lCreate(yValue);
		SBMath.lCreate(tmpN);
		SBMath.lCreate(tmpM);
		SBMath.lCreate(tmpLBound);
		// tmpLBound is tmpM shifted left by size - 1 bits, computed before generateDSAP overwrites
		// tmpM; every p candidate must exceed it.
		SBMath.lShlNum(tmpM[0], tmpLBound, size - 1);

		// q candidates are drawn repeatedly until one passes lIsPrime.
		do
		{
			generateDSAQ(qValue, seed);
		}
		while (!SBMath.lIsPrime(qValue[0], new TSBMathProgressFunc(), null, false));

		while (true)
		{
			// Each pass draws a new multiplier into tmpM; a candidate that is not above the bound,
			// or is not prime, is dropped and the loop draws again.
			generateDSAP(pValue, qValue[0], tmpM, size);
			if (SBMath.lGreater(pValue[0], tmpLBound[0]))
			{
				if (SBMath.lIsPrime(pValue[0], new TSBMathProgressFunc(), null, false))
				{
					// lLength counts 32-bit digits, so lLength << 2 is the byte length of p, and
					// tmpN ends up at least one byte shorter than p. For a 1024-bit p with 32
					// digits, lengthCut is drawn with bound 64, and tmpN takes 127 - lengthCut
					// bytes.
					lengthCut = SBRandom.sbRndGenerate(SBMath.lLength(pValue[0]) << 1);
					SBRandom.sbRndGenerateLInt(tmpN, (SBMath.lLength(pValue[0]) << 2) - lengthCut - 1);

					// g is tmpN raised to the multiplier m that generateDSAP left in tmpM, modulo
					// p.
					SBMath.lmModPower(tmpN[0], tmpM[0], pValue[0], gValue, new TSBMathProgressFunc(), null, false);

					// x is 18 random bytes, and y = g^x mod p.
					SBRandom.sbRndGenerateLInt(xValue, 18);

					SBMath.lmModPower(gValue[0], xValue[0], pValue[0], yValue, new TSBMathProgressFunc(), null, false);

					// lIntToPointer writes each value into the caller's buffer and its length
					// holder.
					SBMath.lIntToPointer(pValue[0], p, pLen);
					SBMath.lIntToPointer(gValue[0], g, gLen);
					SBMath.lIntToPointer(qValue[0], q, qLen);
					SBMath.lIntToPointer(yValue[0], y, yLen);
					SBMath.lIntToPointer(xValue[0], x, xLen);

					// The TLInt values are released here on the success path, which is the only
					// return from the searches.
					SBMath.lDestroy(tmpM);
					SBMath.lDestroy(tmpLBound);
					SBMath.lDestroy(tmpN);
					SBMath.lDestroy(pValue);
					SBMath.lDestroy(qValue);
					SBMath.lDestroy(gValue);
					SBMath.lDestroy(xValue);
					SBMath.lDestroy(yValue);
					return true;
				}
			}
		}
	}
	else
	{
		pLen[0] = extent;
		yLen[0] = extent;
		gLen[0] = pLen[0];
		xLen[0] = pLen[0];
		qLen[0] = 20;
	}
	return false;
} /* Generate */

/**
 * Follows the same size contract as the in-house generate, but p, q, g, y and x come from the Java
 * platform generator with a 160-bit q. On success each length is set to the length of the array
 * actually produced, not to the capacity, and the bytes are copied into the caller's holders. An
 * exception is either rethrown or turned into a false result, depending on
 * SBBaseClasses.defaultExceptionHandler.
 */
public static final boolean externalGenerate(int size, byte[][] p, final int[] pLen, byte[][] q, final int[] qLen, byte[][] g, final int[] gLen, byte[][] y, final int[] yLen, byte[][] x, final int[] xLen)
{
	boolean result;
	byte[][] pTmp, qTmp, gTmp, yTmp, xTmp;
	int DSAEncodingLen;

	result = false;
	// The temporaries start as empty arrays and are released in the inner finally block whether or
	// not the copying succeeds.
	pTmp = new byte[][] { new byte[0] };
	qTmp = new byte[][] { new byte[0] };
	gTmp = new byte[][] { new byte[0] };
	yTmp = new byte[][] { new byte[0] };
	xTmp = new byte[][] { new byte[0] };
	DSAEncodingLen = size >>> 3;
	if ((DSAEncodingLen <= pLen[0]) && (DSAEncodingLen <= yLen[0]) &&
		(DSAEncodingLen <= gLen[0]) && (DSAEncodingLen <= xLen[0]) &&
		(qLen[0] >= 20))
	{
		try
		{
			try
			{
				intExternalGenerate(size, 160, pTmp, qTmp, gTmp, yTmp, xTmp);
				pLen[0] = (pTmp[0] != null) ? pTmp[0].length : 0;
				qLen[0] = (qTmp[0] != null) ? qTmp[0].length : 0;
				gLen[0] = (gTmp[0] != null) ? gTmp[0].length : 0;
				yLen[0] = (yTmp[0] != null) ? yTmp[0].length : 0;
				xLen[0] = (xTmp[0] != null) ? xTmp[0].length : 0;
				// size is reused from here on as the length of each array being copied; its
				// original value is not needed after the check above.
				size = (pTmp[0] != null) ? pTmp[0].length : 0;
				SBBufferUtils.copyOrCloneArray(pTmp[0], 0, size, p);
				size = (qTmp[0] != null) ? qTmp[0].length : 0;
				SBBufferUtils.copyOrCloneArray(qTmp[0], 0, size, q);
				size = (gTmp[0] != null) ? gTmp[0].length : 0;
				SBBufferUtils.copyOrCloneArray(gTmp[0], 0, size, g);
				size = (yTmp[0] != null) ? yTmp[0].length : 0;
				SBBufferUtils.copyOrCloneArray(yTmp[0], 0, size, y);
				size = (xTmp[0] != null) ? xTmp[0].length : 0;
				SBBufferUtils.copyOrCloneArray(xTmp[0], 0, size, x);
			}
			finally
			{
				SBUtils.releaseArrays(pTmp, qTmp, gTmp, yTmp, xTmp);
			}
			result = true;
		}
		catch (Exception e)
		{
			// result is still false at this point, so the handler's verdict alone decides between
			// rethrowing and returning false.
			if (SBBaseClasses.defaultExceptionHandler(e, ""))
				throw e;
		}
	}
	else
	{
		pLen[0] = DSAEncodingLen;
		yLen[0] = DSAEncodingLen;
		gLen[0] = pLen[0];
		xLen[0] = pLen[0];
		qLen[0] = 20;
	}
	return result;
} /* ExternalGenerate */


/**
 * Generates domain parameters for a size-bit p and a qSize-bit q, plus a key pair, in-house, with
 * cancellation through the progress function and sender. qSize must be between 160 and 512 and a
 * multiple of 8, and size a multiple of 32; otherwise false is returned with no length touched. q
 * comes from hashing random seeds, p from hashing successive increments of the winning seed, then
 * g and the key pair are drawn. Buffers for p, y and g need size / 8 bytes; those for x and q need
 * qSize / 8.
 */
public static final boolean generateEx(int size, int qSize, byte[][] p, final int[] pLen, byte[][] q, final int[] qLen, byte[][] g, final int[] gLen, byte[][] y, final int[] yLen, byte[][] x, final int[] xLen, final TSBMathProgressFunc pf, TObject sender)
{
	// The caller's progress function is deep-copied into a local one, and the cancellation checks
	// use that copy.
	TSBMathProgressFunc progressFunc = new TSBMathProgressFunc();
	pf.fpcDeepCopy(progressFunc);
	byte[] seed = new byte[0];
	SBUtils.emptyArray();

	// Example: size 2048 with qSize 256 passes. Size 1000 fails, because 1000 & 0x1f is 8.
	if ((qSize <= 512) && (qSize >= 160) && ((size & 0x1f) == 0) && ((qSize & 7) == 0))
	{
		int pBytes = size >>> 3;
		if (pBytes <= pLen[0] && pBytes <= yLen[0] && pBytes <= gLen[0])
		{
			int qBytes = qSize >>> 3;
			if (qBytes <= xLen[0] && qBytes <= qLen[0])
			{
				TLInt[] qValue = new TLInt[1];
				TLInt[] pValue = new TLInt[1];
				TLInt[] gValue = new TLInt[1];
				TLInt[] xValue = new TLInt[1];
				TLInt[] yValue = new TLInt[1];
				TLInt[] tmpS = new TLInt[1];
				TLInt[] tmpV = new TLInt[1];
				TLInt[] lowerBound = new TLInt[1];
				TLInt[] tmpB = new TLInt[1];
				TLInt[] tmpW = new TLInt[1];

				SBMath.lCreate(qValue);
				SBMath.lCreate(pValue);
				SBMath.lCreate(gValue);
				SBMath.lCreate(xValue);
				SBMath.lCreate(yValue);
				SBMath.lCreate(tmpS);
				SBMath.lCreate(tmpV);
				SBMath.lCreate(lowerBound);
				SBMath.lCreate(tmpB);
				SBMath.lCreate(tmpW);

				// lowerBound is tmpV shifted left by size - 1 bits, computed before tmpV is reused
				// for digests; it is added to every p candidate.
				SBMath.lShlNum(tmpV[0], lowerBound, size - 1);

				TElHashFunction hMethod;
				int hashLen;
				// The digest is the narrowest one listed that is at least qSize bits wide. hashLen is
				// its length in bytes, and the seed has the same length.
				if (qSize != 160)
				{
					if (qSize > 224)
					{
						if (qSize > 256)
						{
							if (qSize > 384)
							{
								// SHA-512
								hMethod = new TElHashFunction(28934, (TElCustomCryptoProvider) null);
								hashLen = 64;
							}
							else
							{
								// SHA-384
								hMethod = new TElHashFunction(28933, (TElCustomCryptoProvider) null);
								hashLen = 48;
							}
						}
						else
						{
							// SHA-256
							hMethod = new TElHashFunction(28932, (TElCustomCryptoProvider) null);
							hashLen = 32;
						}
					}
					else
					{
						// SHA-224
						hMethod = new TElHashFunction(28935, (TElCustomCryptoProvider) null);
						hashLen = 28;
					}
				}
				else
				{
					// SHA-1
					hMethod = new TElHashFunction(28929, (TElCustomCryptoProvider) null);
					hashLen = 20;
				}
				// The seed has the digest's length, so with qSize 200 it is 28 bytes.
				seed = SBBufferUtils.newByteArray(hashLen);

				// stop becomes 1 only when a prime p is found, and continue searchQ then ends the
				// outer loop. The continue from the counter check instead starts over with a new
				// q.
				int stop = 0;
				searchQ:
				while (stop == 0)
				{
					int s1;
					do
					{
						// Each q candidate hashes a fresh random seed.
						hMethod.reset();
						SBRandom.sbRndGenerate(seed, 0, hashLen);
						hMethod.update(seed, 0, hashLen);

						byte[] hMsgBuffer = hMethod.finish();
						// s1 is the digest width in bits. When it exceeds qSize the digest is
						// shifted right to keep its leading qSize bits; with qSize 200, the
						// 224-bit digest loses 24 bits.
						s1 = hashLen << 3;
						if (s1 != qSize)
						{
							SBMath.pointerToLInt(tmpV, hMsgBuffer, 0, hashLen);
							SBMath.lShrNum(tmpV[0], qValue, s1 - qSize);
						}
						else
						{
							SBMath.pointerToLInt(qValue, hMsgBuffer, 0, hashLen);
						}
						SBMath.lEnableFirstBit(qValue);
						// Setting bit qSize - 1 fixes the length of q at exactly qSize bits.
						SBMath.lSetBit(qValue, qSize - 1, true);

						// Cancellation is checked once per q candidate and returns false
						// immediately.
						if (SBMath.mathOperationCanceled(progressFunc, sender))
						{
							return false;
						}
					}
					while (!SBMath.lIsPrime(qValue[0], new TSBMathProgressFunc(), null, false));

					// tmpS starts from the seed that produced the prime q and is incremented once
					// per digest block, across all p candidates for this q.
					SBMath.pointerToLInt(tmpS, seed, 0, hashLen);

					// s2 is the number of digest blocks needed for size bits, rounded up. Size
					// 1024 with a 160-bit digest gives (1024 + 159) / 160 = 7 blocks, or 140
					// bytes.
					int s2 = (size + s1 - 1) / s1;
					byte[] digestBuf = SBBufferUtils.newByteArray(hashLen * s2);
					int counter = -1;
					while (true)
					{
						// counter numbers the p candidates for this q. After 4096 candidates
						// (counter 0 through 4095) the search moves on to a new q.
						counter++;
						for (int block = 0; block < s2; block++)
						{
							SBMath.lInc(tmpS);

							// the incremented seed is kept within the hash length
							int maxDigits = hashLen >>> 2;
							// Digits are 32 bits, so hashLen / 4 digits keep the incremented seed at
							// the digest width. A carry past the top simply wraps.
							if (maxDigits < SBMath.lLength(tmpS[0]))
							{
								tmpS[0].Length = maxDigits;
								tmpS[0].Digits[tmpS[0].Length] = 0;
							}
							// lIntToPointer writes the incremented seed back in byte form and may
							// update the length holder, so both seed and hashLen are read back
							// from the holders.
							byte[][] seedHolder = {seed};
							int[] seedLen = {hashLen};
							SBMath.lIntToPointer(tmpS[0], seedHolder, 0, seedLen);
							seed = seedHolder[0];
							hashLen = seedLen[0];
							hMethod.reset();
							hMethod.update(seed, 0, hashLen);
							// The digest of block i lands at offset i * hashLen, filling one long
							// buffer.
							SBBufferUtils.sbMove(hMethod.finish(), 0, digestBuf, block * hashLen, hashLen);
						}
						int bufferLen = s2 * hashLen;
						SBMath.pointerToLInt(tmpV, digestBuf, 0, bufferLen);
						// Shifting right by bufferLen * 8 - size + 1 bits leaves size - 1 bits; in
						// the 1024-bit example that is 1120 - 1024 + 1 = 97 bits removed, leaving
						// 1023.
						SBMath.lShrNum(tmpV[0], pValue, (bufferLen << 3) - size + 1);
						SBMath.lAdd(pValue[0], lowerBound[0], tmpV);
						// With c = X mod 2q, the candidate becomes p = X - (c - 1), so p mod 2q is
						// 1 and q divides p - 1. For example, if X mod 2q is 5, then p is X - 4.
						SBMath.lCopy(tmpW, qValue[0]);
						SBMath.lShl(tmpW);
						SBMath.lModEx(tmpV[0], tmpW[0], tmpB);
						SBMath.lDec(tmpB);
						SBMath.lSub(tmpV[0], tmpB[0], pValue);
						// A candidate goes to the primality test only if it still has at least
						// size - 1 bits after the subtraction.
						if ((size - 1) <= SBMath.lBitCount(pValue[0]))
						{
							if (SBMath.lIsPrime(pValue[0], new TSBMathProgressFunc(), null, false))
							{
								stop = 1;
								continue searchQ;
							}
							// Cancellation is checked only after a failed primality test on a
							// long-enough candidate; break leaves the p loop and reaches return
							// false.
							if (SBMath.mathOperationCanceled(progressFunc, sender))
							{
								break;
							}
						}
						if (counter >= 4095)
						{
							continue searchQ;
						}
					}
					// Reached only through the cancellation break above.
					return false;
				}

				// g = h^((p - 1) / q) mod p
				TLInt[] tmpU = {lowerBound[0]};
				// tmpU shares lowerBound's TLInt and takes the remainder. Since p mod q is 1, the
				// quotient in tmpW is exactly (p - 1) / q.
				SBMath.lDivMod(pValue[0], qValue[0], tmpW, tmpU);
				int found = 0;
				do
				{
					// h is pBytes random bytes reduced mod p.
					SBRandom.sbRndGenerateLInt(tmpU, pBytes);
					SBMath.lModEx(tmpU[0], pValue[0], tmpV);
					SBMath.lmModPower(tmpV[0], tmpW[0], pValue[0], gValue, new TSBMathProgressFunc(), null, false);
					// A bit count above 1 means g is neither 0 nor 1; a degenerate g is redrawn.
					if (Integer.compareUnsigned(SBMath.lBitCount(gValue[0]), 1) > 0)
					{
						found = 1;
					}
				}
				while (found == 0);

				// x = (random value of pBytes + 8 bytes mod (q - 1)) + 1, which lies in [1, q -
				// 1]; the extra random bytes keep the bias of the reduction small.
				SBRandom.sbRndGenerateLInt(tmpV, pBytes + 8);
				SBMath.lCopy(tmpW, qValue[0]);
				SBMath.lDec(tmpW);
				SBMath.lModEx(tmpV[0], tmpW[0], xValue);
				SBMath.lInc(xValue);
				SBMath.lmModPower(gValue[0], xValue[0], pValue[0], yValue, new TSBMathProgressFunc(), null, false);

				// The output lengths are whatever lIntToPointer leaves in the caller's length
				// holders.
				SBMath.lIntToPointer(pValue[0], p, pLen);
				SBMath.lIntToPointer(gValue[0], g, gLen);
				SBMath.lIntToPointer(qValue[0], q, qLen);
				SBMath.lIntToPointer(yValue[0], y, yLen);
				SBMath.lIntToPointer(xValue[0], x, xLen);

				Object[] temp3 = {hMethod};
				SBUtils.freeAndNil(temp3);

				SBMath.lDestroy(tmpV);
				SBMath.lDestroy(tmpU);
				SBMath.lDestroy(tmpW);
				SBMath.lDestroy(tmpB);
				SBMath.lDestroy(pValue);
				SBMath.lDestroy(qValue);
				SBMath.lDestroy(gValue);
				SBMath.lDestroy(xValue);
				SBMath.lDestroy(yValue);
				SBMath.lDestroy(tmpS);
				return true;
			}
		}
		// Reached when a buffer is too small. The required sizes are size / 8 for p, y and g and
		// qSize / 8 for q and x; for size 2048 and qSize 256, that is 256 and 32.
		pLen[0] = size >>> 3;
		qLen[0] = qSize >>> 3;
		yLen[0] = pLen[0];
		gLen[0] = pLen[0];
		xLen[0] = qLen[0];
	}
	return false;
} /* GenerateEx */

/**
 * Applies the same qSize, size and buffer rules as generateEx, but takes p, q, g, y and x from the
 * Java platform generator with a qSize-bit q. Lengths are set from the arrays produced and the
 * bytes copied into the caller's holders, and the temporaries are released whatever happens. An
 * exception is rethrown or becomes false, depending on SBBaseClasses.defaultExceptionHandler.
 */
public static final boolean externalGenerateEx(int size, int qSize, byte[][] p, final int[] pLen, byte[][] q, final int[] qLen, byte[][] g, final int[] gLen, byte[][] y, final int[] yLen, byte[][] x, final int[] xLen, final TSBMathProgressFunc pf, TObject sender)
{
	boolean result;
	byte[][] pTmp, qTmp, gTmp, yTmp, xTmp;

	pf.fpcDeepCopy(new TSBMathProgressFunc());
	result = false;
	pTmp = new byte[][] { new byte[0] };
	qTmp = new byte[][] { new byte[0] };
	gTmp = new byte[][] { new byte[0] };
	yTmp = new byte[][] { new byte[0] };
	xTmp = new byte[][] { new byte[0] };
	// If the qSize or size check fails, every length is left untouched; only too-small buffers get
	// the required sizes below.
	if ((qSize <= 512) && (qSize >= 160) && ((size & 0x1f) == 0) && ((qSize & 7) == 0))
	{
		int pBytes = size >>> 3;
		if (pBytes <= pLen[0] && pBytes <= yLen[0] && pBytes <= gLen[0])
		{
			int qBytes = qSize >>> 3;
			if (qBytes <= xLen[0] && qBytes <= qLen[0])
			{
				try
				{
					try
					{
						intExternalGenerate(size, qSize, pTmp, qTmp, gTmp, yTmp, xTmp);
						pLen[0] = (pTmp[0] != null) ? pTmp[0].length : 0;
						qLen[0] = (qTmp[0] != null) ? qTmp[0].length : 0;
						gLen[0] = (gTmp[0] != null) ? gTmp[0].length : 0;
						yLen[0] = (yTmp[0] != null) ? yTmp[0].length : 0;
						xLen[0] = (xTmp[0] != null) ? xTmp[0].length : 0;

						SBBufferUtils.copyOrCloneArray(pTmp[0], 0, (pTmp[0] != null) ? pTmp[0].length : 0, p);
						SBBufferUtils.copyOrCloneArray(qTmp[0], 0, (qTmp[0] != null) ? qTmp[0].length : 0, q);
						SBBufferUtils.copyOrCloneArray(gTmp[0], 0, (gTmp[0] != null) ? gTmp[0].length : 0, g);
						SBBufferUtils.copyOrCloneArray(yTmp[0], 0, (yTmp[0] != null) ? yTmp[0].length : 0, y);
						SBBufferUtils.copyOrCloneArray(xTmp[0], 0, (xTmp[0] != null) ? xTmp[0].length : 0, x);
					}
					finally
					{
						SBUtils.releaseArrays(pTmp, qTmp, gTmp, yTmp, xTmp);
					}
					result = true;
				}
				catch (Exception e)
				{
					if (SBBaseClasses.defaultExceptionHandler(e, ""))
						throw e;
				}
				// Returns here whether generation succeeded or the handler chose not to rethrow,
				// so the required-size writes below happen only for small buffers.
				return result;
			}
		}
		pLen[0] = size >>> 3;
		qLen[0] = qSize >>> 3;
		yLen[0] = pLen[0];
		gLen[0] = pLen[0];
		xLen[0] = qLen[0];
	}
	return result;
} /* ExternalGenerateEx */

/**
 * Generates parameters with a 160-bit q and a key pair in-house, like the shorter generate, and
 * also encodes them as a sequence of version 0, p, q, g, y, x into the seed holder. That holder's
 * capacity must be at least (size / 8) * 4 + 85 bytes, which is 597 for size 1024. The search can
 * be cancelled through the progress function, and the TLInt values are released in a finally block
 * on every path.
 */
public static final boolean generate(int size, byte[][] p, final int[] pLen, byte[][] q, final int[] qLen, byte[][] g, final int[] gLen, byte[][] y, final int[] yLen, byte[][] x, final int[] xLen, byte[][] seed, final int[] seedLen, final TSBMathProgressFunc pf, TObject sender)
{
	boolean result;
	byte[][] qSeed;
	int extent, encodedLen, lengthCut;
	TSBMathProgressFunc progressFunc;

	progressFunc = new TSBMathProgressFunc();
	pf.fpcDeepCopy(progressFunc);
	result = false;
	// qSeed only chains the generateDSAQ calls; the caller's seed holder receives the key encoding
	// instead.
	qSeed = new byte[][] { SBBufferUtils.newByteArray(25) };
	extent = size >>> 3;
	encodedLen = (extent << 2) + 85;
	if ((extent <= pLen[0]) && (extent <= yLen[0]) && (extent <= gLen[0]) && (extent <= xLen[0]) &&
		(qLen[0] >= 20) && (seedLen[0] >= encodedLen))
	{
		TLInt[] qValue = new TLInt[1];
		TLInt[] pValue = new TLInt[1];
		TLInt[] gValue = new TLInt[1];
		TLInt[] xValue = new TLInt[1];
		TLInt[] yValue = new TLInt[1];
		TLInt[] tmpN = new TLInt[1];
		TLInt[] tmpM = new TLInt[1];
		TLInt[] lowerBound = new TLInt[1];

		SBMath.lCreate(qValue);
		SBMath.lCreate(pValue);
		SBMath.lCreate(gValue);
		SBMath.lCreate(xValue);
		SBMath.lCreate(yValue);
		SBMath.lCreate(tmpN);
		SBMath.lCreate(tmpM);
		SBMath.lCreate(lowerBound);
		try
		{
			SBMath.lShlNum(tmpM[0], lowerBound, size - 1);
			search:
			while (true)
			{
				generateDSAQ(qValue, qSeed);
				// Cancellation before the primality test of q falls through to result = false and
				// ends the search.
				if (!SBMath.mathOperationCanceled(progressFunc, sender))
				{
					if (!SBMath.lIsPrime(qValue[0], new TSBMathProgressFunc(), null, false))
						continue;
					// The p loop runs until a prime p above the bound appears or the operation is
					// cancelled; cancellation drops out to the false result below.
					while (!SBMath.mathOperationCanceled(progressFunc, sender))
					{
						generateDSAP(pValue, qValue[0], tmpM, size);
						if (SBMath.lGreater(pValue[0], lowerBound[0]))
						{
							if (SBMath.lIsPrime(pValue[0], new TSBMathProgressFunc(), null, false))
							{
								lengthCut = SBRandom.sbRndGenerate(SBMath.lLength(pValue[0]) << 1);
								SBRandom.sbRndGenerateLInt(tmpN, (SBMath.lLength(pValue[0]) << 2) - lengthCut - 1);

								try
								{
									// Unlike the other lmModPower calls in this class, these two
									// receive the caller's progress function and sender with the
									// last flag set. An exception here is rethrown or, if the
									// handler says not to, ends the search with false.
									SBMath.lmModPower(tmpN[0], tmpM[0], pValue[0], gValue, progressFunc, sender, true);
									SBRandom.sbRndGenerateLInt(xValue, 18);
									SBMath.lmModPower(gValue[0], xValue[0], pValue[0], yValue, progressFunc, sender, true);
								}
								catch (Exception ex)
								{
									if (SBBaseClasses.defaultExceptionHandler(ex, ""))
									{
										throw ex;
									}
									break;
								}

								// The raw values are written to the caller's buffers first,
								// because the encoding below reads their first bytes from those
								// buffers.
								SBMath.lIntToPointer(pValue[0], p, pLen);
								SBMath.lIntToPointer(gValue[0], g, gLen);
								SBMath.lIntToPointer(qValue[0], q, qLen);
								SBMath.lIntToPointer(yValue[0], y, yLen);
								SBMath.lIntToPointer(xValue[0], x, xLen);

								TElASN1ConstrainedTag keyTag;
								TElASN1SimpleTag field;
								byte[] content;
								byte[][] released;

								// keyTag is the outer SEQUENCE (tag 48), and every field added to
								// it is an INTEGER (tag 2).
								keyTag = TElASN1ConstrainedTag.createInstance();
								try
								{
									keyTag.setTagId((byte)48);
									field = (TElASN1SimpleTag)keyTag.getField(keyTag.addField(false));
									field.setTagId((byte)2);

									// The version field is a single zero byte.
									content = SBBufferUtils.newByteArray(1);
									content[0] = 0;
									field.setContent(content);
									released = new byte[][] { content };
									SBUtils.releaseArray(released);

									// a leading zero keeps a value with the top bit set positive
									field = (TElASN1SimpleTag)keyTag.getField(keyTag.addField(false));
									field.setTagId((byte)2);
									// Index 0 of p[0] is read, so that buffer must hold at least
									// one byte. A first byte of 0x80 or above gets a zero
									// prepended, so a 128-byte p starting with 0x9A is written as
									// 129 bytes.
									if ((p[0][0] & 0xff) < 128)
									{
										content = SBBufferUtils.newByteArray((p[0] != null) ? p[0].length : 0);
										SBBufferUtils.sbMove(p[0], 0, content, 0, (p[0] != null) ? p[0].length : 0);
									}
									else
									{
										content = SBBufferUtils.newByteArray(((p[0] != null) ? p[0].length : 0) + 1);
										content[0] = 0;
										SBBufferUtils.sbMove(p[0], 0, content, 1, (p[0] != null) ? p[0].length : 0);
									}
									field.setContent(content);
									released = new byte[][] { content };
									SBUtils.releaseArray(released);

									field = (TElASN1SimpleTag)keyTag.getField(keyTag.addField(false));
									field.setTagId((byte)2);
									if ((q[0][0] & 0xff) < 128)
									{
										content = SBBufferUtils.newByteArray((q[0] != null) ? q[0].length : 0);
										SBBufferUtils.sbMove(q[0], 0, content, 0, (q[0] != null) ? q[0].length : 0);
									}
									else
									{
										content = SBBufferUtils.newByteArray(((q[0] != null) ? q[0].length : 0) + 1);
										content[0] = 0;
										SBBufferUtils.sbMove(q[0], 0, content, 1, (q[0] != null) ? q[0].length : 0);
									}
									field.setContent(content);
									released = new byte[][] { content };
									SBUtils.releaseArray(released);

									field = (TElASN1SimpleTag)keyTag.getField(keyTag.addField(false));
									field.setTagId((byte)2);
									if ((g[0][0] & 0xff) < 128)
									{
										content = SBBufferUtils.newByteArray((g[0] != null) ? g[0].length : 0);
										SBBufferUtils.sbMove(g[0], 0, content, 0, (g[0] != null) ? g[0].length : 0);
									}
									else
									{
										content = SBBufferUtils.newByteArray(((g[0] != null) ? g[0].length : 0) + 1);
										content[0] = 0;
										SBBufferUtils.sbMove(g[0], 0, content, 1, (g[0] != null) ? g[0].length : 0);
									}
									field.setContent(content);
									released = new byte[][] { content };
									SBUtils.releaseArray(released);

									field = (TElASN1SimpleTag)keyTag.getField(keyTag.addField(false));
									field.setTagId((byte)2);
									if ((y[0][0] & 0xff) < 128)
									{
										content = SBBufferUtils.newByteArray((y[0] != null) ? y[0].length : 0);
										SBBufferUtils.sbMove(y[0], 0, content, 0, (y[0] != null) ? y[0].length : 0);
									}
									else
									{
										content = SBBufferUtils.newByteArray(((y[0] != null) ? y[0].length : 0) + 1);
										content[0] = 0;
										SBBufferUtils.sbMove(y[0], 0, content, 1, (y[0] != null) ? y[0].length : 0);
									}
									field.setContent(content);
									released = new byte[][] { content };
									SBUtils.releaseArray(released);

									field = (TElASN1SimpleTag)keyTag.getField(keyTag.addField(false));
									field.setTagId((byte)2);
									if ((x[0][0] & 0xff) < 128)
									{
										content = SBBufferUtils.newByteArray((x[0] != null) ? x[0].length : 0);
										SBBufferUtils.sbMove(x[0], 0, content, 0, (x[0] != null) ? x[0].length : 0);
									}
									else
									{
										content = SBBufferUtils.newByteArray(((x[0] != null) ? x[0].length : 0) + 1);
										content[0] = 0;
										SBBufferUtils.sbMove(x[0], 0, content, 1, (x[0] != null) ? x[0].length : 0);
									}
									field.setContent(content);
									released = new byte[][] { content };
									SBUtils.releaseArray(released);

									// The result of saveToBuffer becomes this method's result; it
									// writes into the seed holder and seedLen.
									result = keyTag.saveToBuffer(seed, seedLen);
								}
								finally
								{
									Object[] tagHolder = {keyTag};
									SBUtils.freeAndNil(tagHolder);
								}
								// break search skips the result = false below; this is the only
								// success path.
								break search;
							}
						}
					}
				}
				// Reached after cancellation, or after the handler swallowed an exception from the
				// exponentiations.
				result = false;
				break;
			}
		}
		finally
		{
			SBMath.lDestroy(tmpM);
			SBMath.lDestroy(lowerBound);
			SBMath.lDestroy(tmpN);
			SBMath.lDestroy(pValue);
			SBMath.lDestroy(qValue);
			SBMath.lDestroy(gValue);
			SBMath.lDestroy(xValue);
			SBMath.lDestroy(yValue);
		}
	}
	else
	{
		pLen[0] = extent;
		yLen[0] = extent;
		gLen[0] = pLen[0];
		xLen[0] = pLen[0];
		qLen[0] = 20;
		// Required sizes: size / 8 for p, y, g and x, 20 for q, and the encoding bound computed
		// above for seed.
		seedLen[0] = encodedLen;
	}
	return result;
} /* Generate */

/**
 * Same contract as the seeded generate, except that the five values come from the Java platform
 * generator with a 160-bit q. The encoding is built by encodePrivateKey from the produced arrays.
 * result becomes true once the copying and encoding return without an exception.
 */
public static final boolean externalGenerate(int size, byte[][] p, final int[] pLen, byte[][] q, final int[] qLen, byte[][] g, final int[] gLen, byte[][] y, final int[] yLen, byte[][] x, final int[] xLen, byte[][] seed, final int[] seedLen, final TSBMathProgressFunc pf, TObject sender)
{
	boolean result;
	byte[][] pTmp, qTmp, gTmp, yTmp, xTmp;
	int DSAEncodingLen, checkLen1;

	pf.fpcDeepCopy(new TSBMathProgressFunc());
	result = false;
	pTmp = new byte[][] { new byte[0] };
	qTmp = new byte[][] { new byte[0] };
	gTmp = new byte[][] { new byte[0] };
	yTmp = new byte[][] { new byte[0] };
	xTmp = new byte[][] { new byte[0] };
	DSAEncodingLen = size >>> 3;
	checkLen1 = (DSAEncodingLen << 2) + 85;
	if ((DSAEncodingLen <= pLen[0]) && (DSAEncodingLen <= yLen[0]) &&
		(DSAEncodingLen <= gLen[0]) && (DSAEncodingLen <= xLen[0]) &&
		(qLen[0] >= 20) && (seedLen[0] >= checkLen1))
	{
		try
		{
			try
			{
				intExternalGenerate(size, 160, pTmp, qTmp, gTmp, yTmp, xTmp);
				pLen[0] = (pTmp[0] != null) ? pTmp[0].length : 0;
				qLen[0] = (qTmp[0] != null) ? qTmp[0].length : 0;
				gLen[0] = (gTmp[0] != null) ? gTmp[0].length : 0;
				yLen[0] = (yTmp[0] != null) ? yTmp[0].length : 0;
				xLen[0] = (xTmp[0] != null) ? xTmp[0].length : 0;

				SBBufferUtils.copyOrCloneArray(pTmp[0], 0, (pTmp[0] != null) ? pTmp[0].length : 0, p);
				SBBufferUtils.copyOrCloneArray(qTmp[0], 0, (qTmp[0] != null) ? qTmp[0].length : 0, q);
				SBBufferUtils.copyOrCloneArray(gTmp[0], 0, (gTmp[0] != null) ? gTmp[0].length : 0, g);
				SBBufferUtils.copyOrCloneArray(yTmp[0], 0, (yTmp[0] != null) ? yTmp[0].length : 0, y);
				SBBufferUtils.copyOrCloneArray(xTmp[0], 0, (xTmp[0] != null) ? xTmp[0].length : 0, x);
				// The encoding reads the produced arrays rather than the caller's buffers, and
				// writes into seed and seedLen.
				encodePrivateKey(pTmp[0], qTmp[0], gTmp[0], yTmp[0], xTmp[0], seed, seedLen);
			}
			finally
			{
				SBUtils.releaseArrays(pTmp, qTmp, gTmp, yTmp, xTmp);
			}
			result = true;
		}
		catch (Exception e)
		{
			if (SBBaseClasses.defaultExceptionHandler(e, ""))
				throw e;
		}
	}
	else
	{
		pLen[0] = DSAEncodingLen;
		yLen[0] = DSAEncodingLen;
		gLen[0] = pLen[0];
		xLen[0] = pLen[0];
		qLen[0] = 20;
		seedLen[0] = checkLen1;
	}
	return result;
} /* ExternalGenerate */

/**
 * Signs messData with private key x over domain p, q, g, with every input given as a byte array
 * and an explicit length. The capacities for r and s must both be at least qLen; otherwise both
 * are set to qLen and false is returned. The message is truncated the same way as the hash in
 * validateSignature, so a message longer than q can be signed.
 */
public static final boolean signEx(byte[] messData, int messDataLen, byte[] p, int pLen, byte[] q, int qLen, byte[] g, int gLen, byte[] x, int xLen, byte[][] r, final int[] rLen, byte[][] s, final int[] sLen)
{
	boolean result;

	result = false;
	if ((qLen <= rLen[0]) && (qLen <= sLen[0]))
	{
		TLInt[] tmpK = new TLInt[1];
		TLInt[] tmpR = new TLInt[1];
		TLInt[] tmpS = new TLInt[1];
		TLInt[] tmpT = new TLInt[1];
		TLInt[] pValue = new TLInt[1];
		TLInt[] qValue = new TLInt[1];
		TLInt[] gValue = new TLInt[1];
		TLInt[] xValue = new TLInt[1];
		TLInt[] tmpN = new TLInt[1];
		TLInt[] kInverse = new TLInt[1];
		TLInt[] messValue = new TLInt[1];

		SBMath.lCreate(tmpK);
		SBMath.lCreate(tmpR);
		SBMath.lCreate(tmpS);
		SBMath.lCreate(tmpT);
		SBMath.lCreate(pValue);
		SBMath.lCreate(qValue);
		SBMath.lCreate(gValue);
		SBMath.lCreate(xValue);
		SBMath.lCreate(tmpN);
		SBMath.lCreate(kInverse);
		SBMath.lCreate(messValue);
		try
		{
			SBMath.pointerToLInt(pValue, p, pLen);
			SBMath.pointerToLInt(gValue, g, gLen);
			SBMath.pointerToLInt(qValue, q, qLen);
			SBMath.pointerToLInt(xValue, x, xLen);
			SBMath.pointerToLInt(messValue, messData, messDataLen);
			// g, q, x and the message must each be at most p; otherwise the result is false and no
			// k is drawn.
			if (!SBMath.lGreater(gValue[0], pValue[0]) && !SBMath.lGreater(qValue[0], pValue[0]) &&
				!SBMath.lGreater(xValue[0], pValue[0]) && !SBMath.lGreater(messValue[0], pValue[0]))
			{
				// the message is cut down to the byte size of q
				int size = SBMath.lBitCount(qValue[0]) + 7 >>> 3;
				// Example: a 20-byte q and a 64-byte message give 44 excess bytes, a shift of 352
				// bits.
				int V36Value = (SBMath.lBitCount(messValue[0]) + 7 >>> 3) - size;
				if (V36Value > 0)
				{
					SBMath.lShrNum(messValue[0], tmpT, V36Value << 3);
					SBMath.lCopy(messValue, tmpT[0]);
				}
				// tmpN = q - 1. Then k = (random value of qLen + 8 bytes mod (q - 1)) + 1, which
				// lies in [1, q - 1], with the extra bytes keeping the reduction bias small.
				SBMath.lCopy(tmpN, qValue[0]);
				SBMath.lDec(tmpN);

				SBRandom.sbRndGenerateLInt(tmpT, qLen + 8);
				SBMath.lModEx(tmpT[0], tmpN[0], tmpK);
				SBMath.lInc(tmpK);

				SBMath.lgcd(tmpK[0], qValue[0], tmpT, kInverse);  //kInverse is the inverse of k modulo q

				// r = (g^k mod p) mod q.
				SBMath.lmModPower(gValue[0], tmpK[0], pValue[0], tmpT, new TSBMathProgressFunc(), null, false);

				SBMath.lModEx(tmpT[0], qValue[0], tmpR);
				SBMath.lMult(xValue[0], tmpR[0], tmpT);

				// s = k^-1 * (x * r + H) mod q. The sum is not reduced before the multiplication,
				// which leaves the value mod q unchanged.
				SBMath.lAdd(tmpT[0], messValue[0], tmpS);
				SBMath.lMult(tmpS[0], kInverse[0], tmpT);

				SBMath.lModEx(tmpT[0], qValue[0], tmpS);

				// Setting both lengths to qLen first hands lIntToPointer q's byte length as the
				// size to write.
				rLen[0] = qLen;
				sLen[0] = qLen;

				SBMath.lIntToPointer(tmpR[0], r, rLen);
				SBMath.lIntToPointer(tmpS[0], s, sLen);

				result = true;
			}
			else
			{
				result = false;
			}
		}
		finally
		{
			SBMath.lDestroy(tmpT);
			SBMath.lDestroy(tmpK);
			SBMath.lDestroy(tmpR);
			SBMath.lDestroy(tmpS);
			SBMath.lDestroy(pValue);
			SBMath.lDestroy(qValue);
			SBMath.lDestroy(gValue);
			SBMath.lDestroy(xValue);
			SBMath.lDestroy(tmpN);
			SBMath.lDestroy(kInverse);
			SBMath.lDestroy(messValue);
		}
	}
	else
	{
		rLen[0] = qLen;
		sLen[0] = qLen;
	}
	return result;
} /* SignEx */

/**
 * Signs a hash with private key x over domain p, q, g. Unlike signEx, the hash is used at full
 * length with no truncation, and r and s are always written at 20 bytes. Both capacities must be
 * at least 20; otherwise they are set to 20 and false is returned. g, q and x must not exceed p.
 */
public static final boolean sign(byte[] hash, byte[] p, int pLen, byte[] q, int qLen, byte[] g, int gLen, byte[] x, int xLen, byte[][] r, final int[] rLen, byte[][] s, final int[] sLen)
{
	boolean result = false;
	if (rLen[0] >= 20 && sLen[0] >= 20)
	{
		TLInt[] tmpK = new TLInt[1];
		TLInt[] tmpR = new TLInt[1];
		TLInt[] tmpS = new TLInt[1];
		TLInt[] tmpT = new TLInt[1];
		TLInt[] tmpU = new TLInt[1];
		TLInt[] tmpV = new TLInt[1];
		TLInt[] pValue = new TLInt[1];
		TLInt[] qValue = new TLInt[1];
		TLInt[] gValue = new TLInt[1];
		TLInt[] xValue = new TLInt[1];

		SBMath.lCreate(tmpK);
		SBMath.lCreate(tmpR);
		SBMath.lCreate(tmpS);
		SBMath.lCreate(tmpT);
		SBMath.lCreate(tmpU);
		SBMath.lCreate(tmpV);
		SBMath.lCreate(pValue);
		SBMath.lCreate(qValue);
		SBMath.lCreate(gValue);
		SBMath.lCreate(xValue);
		try
		{
			SBMath.pointerToLInt(pValue, p, pLen);
			SBMath.pointerToLInt(gValue, g, gLen);
			SBMath.pointerToLInt(qValue, q, qLen);
			SBMath.pointerToLInt(xValue, x, xLen);
			if (SBMath.lGreater(gValue[0], pValue[0]) || SBMath.lGreater(qValue[0], pValue[0]) ||
				SBMath.lGreater(xValue[0], pValue[0]))
			{
				result = false;
			}
			else
			{
				// k is drawn uniformly from [1, q - 1]
				SBMath.lCopy(tmpU, qValue[0]);
				SBMath.lDec(tmpU);
				// The random draw uses the array length of q plus 8 bytes, not qLen.
				SBRandom.sbRndGenerateLInt(tmpT, ((q != null) ? q.length : 0) + 8);
				SBMath.lModEx(tmpT[0], tmpU[0], tmpK);
				SBMath.lInc(tmpK);
				SBMath.lmModPower(gValue[0], tmpK[0], pValue[0], tmpT, new TSBMathProgressFunc(), null, false);
				SBMath.lModEx(tmpT[0], qValue[0], tmpR);
				SBMath.lMult(xValue[0], tmpR[0], tmpT);
				// tmpU held q - 1 until k was reduced, so it is only reused for the hash value at
				// this point.
				SBMath.pointerToLInt(tmpU, hash, (hash != null) ? hash.length : 0);
				SBMath.lAdd(tmpT[0], tmpU[0], tmpV);
				// tmpU is the inverse of k modulo q
				SBMath.lgcd(tmpK[0], qValue[0], tmpT, tmpU);
				// s = k^-1 * (x * r + H) mod q.
				SBMath.lMult(tmpU[0], tmpV[0], tmpT);
				SBMath.lModEx(tmpT[0], qValue[0], tmpS);

				// Both lengths are fixed at 20, the byte length of a 160-bit q.
				rLen[0] = 20;
				sLen[0] = 20;
				SBMath.lIntToPointer(tmpR[0], r, rLen);
				SBMath.lIntToPointer(tmpS[0], s, sLen);
				result = true;
			}
		}
		finally
		{
			SBMath.lDestroy(tmpV);
			SBMath.lDestroy(tmpU);
			SBMath.lDestroy(tmpT);
			SBMath.lDestroy(tmpK);
			SBMath.lDestroy(tmpR);
			SBMath.lDestroy(tmpS);
			SBMath.lDestroy(pValue);
			SBMath.lDestroy(qValue);
			SBMath.lDestroy(gValue);
			SBMath.lDestroy(xValue);
		}
	}
	else
	{
		rLen[0] = 20;
		sLen[0] = 20;
	}
	return result;
}

/**
 * Reads a sequence of six integers, the version followed by p, q, g, y and x, which is the layout
 * written by encodePrivateKey and the seeded generators. A load failure or any structural mismatch
 * throws EObnoRixError, with one code for each case. On return each length holds the value's byte
 * length with any leading zero removed. The bytes are copied only when every capacity suffices,
 * and the return value says whether they were.
 */
static final boolean decodePrivateKeyClassic(byte[] blob, byte[][] p, int[] pLen, byte[][] q, int[] qLen, byte[][] g, int[] gLen, byte[][] y, int[] yLen, byte[][] x, int[] xLen)
{
	SBUtils.emptyArray();
	TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
	boolean result;
	try
	{
		if (!tag.loadFromBuffer(blob))
		{
			throw new EObnoRixError(515, "");
		}
		// The first top-level element must be a constrained SEQUENCE (tag 48).
		if (tag.getCount() < 1 || (tag.getField(0).getTagId() & 0xff) != 48 || !tag.getField(0).getIsConstrained())
		{
			throw new EObnoRixError(516, "");
		}
		TElASN1ConstrainedTag keySeq = (TElASN1ConstrainedTag) tag.getField(0);
		if (keySeq.getCount() != 6)
		{
			throw new EObnoRixError(516, "");
		}
		// All six fields must be primitive INTEGERs (tag 2).
		for (int i = 0; i <= 5; i++)
		{
			if ((keySeq.getField(i).getTagId() & 0xff) != 2 || keySeq.getField(i).getIsConstrained())
			{
				throw new EObnoRixError(516, "");
			}
		}
		byte[] version = ((TElASN1SimpleTag) keySeq.getField(0)).getContent();
		// The version must be exactly one byte, equal to 0.
		if (version == null || version.length != 1 || (version[0] & 0xff) != 0)
		{
			throw new EObnoRixError(516, "");
		}
		byte[] pContent = ((TElASN1SimpleTag) keySeq.getField(1)).getContent();
		byte[] qContent = ((TElASN1SimpleTag) keySeq.getField(2)).getContent();
		byte[] gContent = ((TElASN1SimpleTag) keySeq.getField(3)).getContent();
		byte[] yContent = ((TElASN1SimpleTag) keySeq.getField(4)).getContent();
		byte[] xContent = ((TElASN1SimpleTag) keySeq.getField(5)).getContent();

		// each value may carry one leading zero byte
		result = ((pContent != null) ? pContent.length : 0) - 1 <= pLen[0]
			&& ((qContent != null) ? qContent.length : 0) - 1 <= qLen[0]
			&& ((gContent != null) ? gContent.length : 0) - 1 <= gLen[0]
			&& ((yContent != null) ? yContent.length : 0) - 1 <= yLen[0]
			&& ((xContent != null) ? xContent.length : 0) - 1 <= xLen[0];

		// Lengths are reported even when result is false. A 129-byte p content with a leading zero
		// ends up reporting 128 after the adjustment below.
		pLen[0] = (pContent != null) ? pContent.length : 0;
		qLen[0] = (qContent != null) ? qContent.length : 0;
		gLen[0] = (gContent != null) ? gContent.length : 0;
		yLen[0] = (yContent != null) ? yContent.length : 0;
		xLen[0] = (xContent != null) ? xContent.length : 0;

		int pOffset = 0;
		// Reading index 0 requires non-empty content. A leading zero byte is skipped and not
		// counted.
		if ((pContent[0] & 0xff) == 0)
		{
			pLen[0]--;
			pOffset = 1;
		}
		int qOffset = 0;
		if ((qContent[0] & 0xff) == 0)
		{
			qLen[0]--;
			qOffset = 1;
		}
		int gOffset = 0;
		if ((gContent[0] & 0xff) == 0)
		{
			gLen[0]--;
			gOffset = 1;
		}
		int yOffset = 0;
		if ((yContent[0] & 0xff) == 0)
		{
			yLen[0]--;
			yOffset = 1;
		}
		int xOffset = 0;
		if ((xContent[0] & 0xff) == 0)
		{
			xLen[0]--;
			xOffset = 1;
		}
		if (result)
		{
			// Bytes go into the caller's existing arrays, starting after any stripped zero.
			SBBufferUtils.sbMove(pContent, pOffset, p[0], 0, pLen[0]);
			SBBufferUtils.sbMove(qContent, qOffset, q[0], 0, qLen[0]);
			SBBufferUtils.sbMove(gContent, gOffset, g[0], 0, gLen[0]);
			SBBufferUtils.sbMove(yContent, yOffset, y[0], 0, yLen[0]);
			SBBufferUtils.sbMove(xContent, xOffset, x[0], 0, xLen[0]);
		}
	}
	finally
	{
		Object[] tagHolder = {tag};
		SBUtils.freeAndNil(tagHolder);
	}
	return result;
}

/**
 * Reads a sequence holding an integer, an algorithm sequence and an OCTET STRING (tag 4). The
 * algorithm sequence must contain an object identifier equal to SB_OID_DSA and a sequence of three
 * integers p, q and g, and the octet string must itself parse to a single integer x. This layout
 * carries no y, so y is computed as g^x mod p. A malformed parameter sequence throws
 * EElBasicCryptoError; other structural errors throw EObnoRixError.
 */
static final boolean decodePrivateKeyJKS(byte[] blob, byte[][] p, int[] pLen, byte[][] q, int[] qLen, byte[][] g, int[] gLen, byte[][] y, int[] yLen, byte[][] x, int[] xLen)
{
	SBUtils.emptyArray();
	SBUtils.emptyArray();
	SBUtils.emptyArray();
	SBUtils.emptyArray();
	TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
	boolean result;
	try
	{
		if (!tag.loadFromBuffer(blob))
		{
			throw new EObnoRixError(515, "");
		}
		if (tag.getCount() < 1 || (tag.getField(0).getTagId() & 0xff) != 48 || !tag.getField(0).getIsConstrained())
		{
			throw new EObnoRixError(516, "");
		}
		TElASN1ConstrainedTag keySeq = (TElASN1ConstrainedTag) tag.getField(0);
		if (keySeq.getCount() != 3 || !keySeq.getField(0).checkType((byte) 2, false)
			|| !keySeq.getField(1).checkType((byte) 48, true) || !keySeq.getField(2).checkType((byte) 4, false))
		{
			throw new EObnoRixError(516, "");
		}
		TElASN1ConstrainedTag algSeq = (TElASN1ConstrainedTag) keySeq.getField(1);
		if (algSeq.getCount() != 2 || !algSeq.getField(0).checkType((byte) 6, false)
			|| !algSeq.getField(1).checkType((byte) 48, true))
		{
			throw new EObnoRixError(516, "");
		}
		if (!SBBufferUtils.compareContent(((TElASN1SimpleTag) algSeq.getField(0)).getContent(),
			SBConstants.SB_OID_DSA))
		{
			throw new EObnoRixError(516, "");
		}
		TElASN1ConstrainedTag paramSeq = (TElASN1ConstrainedTag) algSeq.getField(1);
		if (paramSeq.getCount() != 3 || !paramSeq.getField(0).checkType((byte) 2, false)
			|| !paramSeq.getField(1).checkType((byte) 2, false) || !paramSeq.getField(2).checkType((byte) 2, false))
		{
			throw new EElBasicCryptoError("");
		}
		byte[] pContent = ((TElASN1SimpleTag) paramSeq.getField(0)).getContent();
		byte[] qContent = ((TElASN1SimpleTag) paramSeq.getField(1)).getContent();
		byte[] gContent = ((TElASN1SimpleTag) paramSeq.getField(2)).getContent();
		byte[] keyOctets = ((TElASN1SimpleTag) keySeq.getField(2)).getContent();
		TElASN1ConstrainedTag keyTag = TElASN1ConstrainedTag.createInstance();
		byte[] xContent;
		try
		{
			// The content of the octet string is parsed as its own ASN.1 buffer; keyTag is freed
			// before the method continues, and only xContent is kept.
			if (!keyTag.loadFromBuffer(keyOctets, 0, (keyOctets != null) ? keyOctets.length : 0))
			{
				throw new EObnoRixError(516, "");
			}
			if (keyTag.getCount() != 1 || !keyTag.getField(0).checkType((byte) 2, false))
			{
				throw new EObnoRixError(516, "");
			}
			xContent = ((TElASN1SimpleTag) keyTag.getField(0)).getContent();
		}
		finally
		{
			Object[] keyTagHolder = {keyTag};
			SBUtils.freeAndNil(keyTagHolder);
		}
		// y is computed later and takes at most the length of p
		result = ((pContent != null) ? pContent.length : 0) <= pLen[0]
			&& ((qContent != null) ? qContent.length : 0) <= qLen[0]
			&& ((gContent != null) ? gContent.length : 0) <= gLen[0]
			&& ((pContent != null) ? pContent.length : 0) <= yLen[0]
			&& ((xContent != null) ? xContent.length : 0) <= xLen[0];
		// Sizes are reported whether or not result is true.
		pLen[0] = (pContent != null) ? pContent.length : 0;
		qLen[0] = (qContent != null) ? qContent.length : 0;
		gLen[0] = (gContent != null) ? gContent.length : 0;
		yLen[0] = (pContent != null) ? pContent.length : 0;
		xLen[0] = (xContent != null) ? xContent.length : 0;
		if (result)
		{
			TLInt[] gValue = new TLInt[1];
			TLInt[] xValue = new TLInt[1];
			TLInt[] pValue = new TLInt[1];
			TLInt[] yValue = new TLInt[1];
			SBMath.lCreate(gValue);
			SBMath.lCreate(xValue);
			SBMath.lCreate(pValue);
			SBMath.lCreate(yValue);
			byte[] yContent;
			try
			{
				SBMath.pointerToLInt(gValue, gContent, 0, gLen[0]);
				SBMath.pointerToLInt(xValue, xContent, 0, xLen[0]);
				SBMath.pointerToLInt(pValue, pContent, 0, pLen[0]);
				SBMath.lmModPower(gValue[0], xValue[0], pValue[0], yValue, new TSBMathProgressFunc(), null, false);
				// lLength counts 32-bit digits, so the buffer gets four bytes per digit.
				// lIntToPointer may update yLen, and the array is then resized to that length.
				yLen[0] = SBMath.lLength(yValue[0]) << 2;
				byte[][] yHolder = {SBBufferUtils.newByteArray(yLen[0])};
				SBMath.lIntToPointer(yValue[0], yHolder, 0, yLen);
				yContent = (byte[]) system.fpc_setlength_dynarr_generic(yHolder[0], new byte[yLen[0]], false, true);
			}
			finally
			{
				SBMath.lDestroy(gValue);
				SBMath.lDestroy(xValue);
				SBMath.lDestroy(pValue);
				SBMath.lDestroy(yValue);
			}
			// Leading zeros are stripped only after the capacity check, which compared the full
			// content lengths.
			int pOffset = 0;
			if ((pContent[0] & 0xff) == 0)
			{
				pLen[0]--;
				pOffset = 1;
			}
			int qOffset = 0;
			if ((qContent[0] & 0xff) == 0)
			{
				qLen[0]--;
				qOffset = 1;
			}
			int gOffset = 0;
			if ((gContent[0] & 0xff) == 0)
			{
				gLen[0]--;
				gOffset = 1;
			}
			int yOffset = 0;
			if ((yContent[0] & 0xff) == 0)
			{
				yLen[0]--;
				yOffset = 1;
			}
			int xOffset = 0;
			if ((xContent[0] & 0xff) == 0)
			{
				xLen[0]--;
				xOffset = 1;
			}
			SBBufferUtils.sbMove(pContent, pOffset, p[0], 0, pLen[0]);
			SBBufferUtils.sbMove(qContent, qOffset, q[0], 0, qLen[0]);
			SBBufferUtils.sbMove(gContent, gOffset, g[0], 0, gLen[0]);
			SBBufferUtils.sbMove(yContent, yOffset, y[0], 0, yLen[0]);
			SBBufferUtils.sbMove(xContent, xOffset, x[0], 0, xLen[0]);
		}
	}
	finally
	{
		Object[] tagHolder = {tag};
		SBUtils.freeAndNil(tagHolder);
	}
	return result;
}

/**
 * Tries the six-integer layout first, and tries decodePrivateKeyJKS only if that attempt throws
 * and defaultExceptionHandler does not ask for a rethrow. A false return from the first decoder,
 * for example because of too-small buffers, is returned directly with no second attempt. If the
 * fallback also throws and no rethrow is asked for, all five lengths are zeroed and false is
 * returned.
 */
public static final boolean decodePrivateKey(byte[] blob, byte[][] p, int[] pLen, byte[][] q, int[] qLen, byte[][] g, int[] gLen, byte[][] y, int[] yLen, byte[][] x, int[] xLen)
{
	boolean result = false;
	boolean decoded;
	try
	{
		// Working on local holders means the caller's length holders change only after a decoder
		// returns normally.
		byte[][] pTmp = {p[0]};
		int[] pLenTmp = {pLen[0]};
		byte[][] qTmp = {q[0]};
		int[] qLenTmp = {qLen[0]};
		byte[][] gTmp = {g[0]};
		int[] gLenTmp = {gLen[0]};
		byte[][] yTmp = {y[0]};
		int[] yLenTmp = {yLen[0]};
		byte[][] xTmp = {x[0]};
		int[] xLenTmp = {xLen[0]};
		decoded = decodePrivateKeyClassic(blob, pTmp, pLenTmp, qTmp, qLenTmp, gTmp, gLenTmp, yTmp, yLenTmp, xTmp, xLenTmp);
		p[0] = pTmp[0];
		pLen[0] = pLenTmp[0];
		q[0] = qTmp[0];
		qLen[0] = qLenTmp[0];
		g[0] = gTmp[0];
		gLen[0] = gLenTmp[0];
		y[0] = yTmp[0];
		yLen[0] = yLenTmp[0];
		x[0] = xTmp[0];
		xLen[0] = xLenTmp[0];
	}
	catch (Exception e)
	{
		if (SBBaseClasses.defaultExceptionHandler(e, ""))
		{
			throw e;
		}
		try
		{
			byte[][] pTmp = {p[0]};
			int[] pLenTmp = {pLen[0]};
			byte[][] qTmp = {q[0]};
			int[] qLenTmp = {qLen[0]};
			byte[][] gTmp = {g[0]};
			int[] gLenTmp = {gLen[0]};
			byte[][] yTmp = {y[0]};
			int[] yLenTmp = {yLen[0]};
			byte[][] xTmp = {x[0]};
			int[] xLenTmp = {xLen[0]};
			boolean decodedJKS = decodePrivateKeyJKS(blob, pTmp, pLenTmp, qTmp, qLenTmp, gTmp, gLenTmp, yTmp, yLenTmp, xTmp, xLenTmp);
			p[0] = pTmp[0];
			pLen[0] = pLenTmp[0];
			q[0] = qTmp[0];
			qLen[0] = qLenTmp[0];
			g[0] = gTmp[0];
			gLen[0] = gLenTmp[0];
			y[0] = yTmp[0];
			yLen[0] = yLenTmp[0];
			x[0] = xTmp[0];
			xLen[0] = xLenTmp[0];
			result = decodedJKS;
		}
		catch (Exception e1)
		{
			if (SBBaseClasses.defaultExceptionHandler(e1, ""))
			{
				throw e1;
			}
			pLen[0] = 0;
			qLen[0] = 0;
			gLen[0] = 0;
			yLen[0] = 0;
			xLen[0] = 0;
		}
		decoded = result;
	}
	return decoded;
}

/**
 * Encodes a zero version followed by p, q, g, y and x as one sequence of integers into blob and
 * blobLen, writing each value with SBASN1Tree.asymWriteInteger, and returns the result of
 * saveToBuffer. The field order is the one decodePrivateKeyClassic expects.
 */
public static final boolean encodePrivateKey(byte[] p, byte[] q, byte[] g, byte[] y, byte[] x, byte[][] blob, int[] blobLen)
{
	TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
	tag.setTagId((byte) 48);
	TElASN1SimpleTag field = (TElASN1SimpleTag) tag.getField(tag.addField(false));
	field.setTagId((byte) 2);
	field.setContent(SBBufferUtils.getByteArrayFromByte((byte) 0));
	boolean result;
	try
	{
		SBASN1Tree.asymWriteInteger((TElASN1SimpleTag) tag.getField(tag.addField(false)), p);
		SBASN1Tree.asymWriteInteger((TElASN1SimpleTag) tag.getField(tag.addField(false)), q);
		SBASN1Tree.asymWriteInteger((TElASN1SimpleTag) tag.getField(tag.addField(false)), g);
		SBASN1Tree.asymWriteInteger((TElASN1SimpleTag) tag.getField(tag.addField(false)), y);
		SBASN1Tree.asymWriteInteger((TElASN1SimpleTag) tag.getField(tag.addField(false)), x);
		result = tag.saveToBuffer(blob, blobLen);
	}
	finally
	{
		Object[] tagHolder = {tag};
		SBUtils.freeAndNil(tagHolder);
	}
	return result;
}

/**
 * Forwards to decodeDSASignature through local holders and copies them back afterwards.
 */
public static final boolean decodeSignature(byte[] blob, byte[][] r, int[] rLen, byte[][] s, int[] sLen)
{
	byte[][] rTmp = {r[0]};
	int[] rLenTmp = {rLen[0]};
	byte[][] sTmp = {s[0]};
	int[] sLenTmp = {sLen[0]};
	boolean result = decodeDSASignature(blob, rTmp, rLenTmp, sTmp, sLenTmp);
	r[0] = rTmp[0];
	rLen[0] = rLenTmp[0];
	s[0] = sTmp[0];
	sLen[0] = sLenTmp[0];
	return result;
}

/**
 * Forwards to encodeDSASignature through local holders and copies them back afterwards.
 */
public static final boolean encodeSignature(byte[] r, byte[] s, byte[][] blob, int[] blobLen)
{
	byte[][] blobTmp = {blob[0]};
	int[] blobLenTmp = {blobLen[0]};
	boolean result = encodeDSASignature(r, s, blobTmp, blobLenTmp);
	blob[0] = blobTmp[0];
	blobLen[0] = blobLenTmp[0];
	return result;
}

/**
 * Parses an (r, s) signature sequence into the caller's arrays. The contents are copied as stored,
 * so an integer that carries a leading zero byte keeps it. When either buffer is too small, both
 * lengths are set to the content sizes and false is returned; other malformed input returns false
 * with the lengths untouched.
 */
public static final boolean decodeDSASignature(byte[] blob, byte[][] r, int[] rLen, byte[][] s, int[] sLen)
{
	SBUtils.emptyArray();
	SBUtils.emptyArray();
	int size;
	int offset;
	// a single leading zero byte before the sequence is skipped
	if (((blob != null) ? blob.length : 0) <= 0 || (blob[0] & 0xff) != 0)
	{
		size = (blob != null) ? blob.length : 0;
		offset = 0;
	}
	else
	{
		size = ((blob != null) ? blob.length : 0) - 1;
		offset = 1;
	}
	TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
	try
	{
		// loadFromBufferSingle reads one element from the window, and the holder tag must then
		// contain exactly that one element.
		if (tag.loadFromBufferSingle(blob, offset, size, true) > 0 && tag.getIsConstrained() && tag.getCount() == 1)
		{
			TElASN1ConstrainedTag sigSeq = (TElASN1ConstrainedTag) tag.getField(0);
			// The accepted shape is a SEQUENCE (tag 48) of exactly two primitive INTEGERs (tag 2).
			if ((sigSeq.getTagId() & 0xff) == 48 && sigSeq.getCount() == 2 && !sigSeq.getField(0).getIsConstrained()
				&& !sigSeq.getField(1).getIsConstrained() && (sigSeq.getField(0).getTagId() & 0xff) == 2
				&& (sigSeq.getField(1).getTagId() & 0xff) == 2)
			{
				byte[] rContent = ((TElASN1SimpleTag) sigSeq.getField(0)).getContent();
				byte[] sContent = ((TElASN1SimpleTag) sigSeq.getField(1)).getContent();
				// Example: a 21-byte r that starts with a zero byte needs an rLen of at least 21.
				if (((rContent != null) ? rContent.length : 0) <= rLen[0]
					&& ((sContent != null) ? sContent.length : 0) <= sLen[0])
				{
					SBBufferUtils.sbMove(rContent, 0, r[0], 0, (rContent != null) ? rContent.length : 0);
					rLen[0] = (rContent != null) ? rContent.length : 0;
					SBBufferUtils.sbMove(sContent, 0, s[0], 0, (sContent != null) ? sContent.length : 0);
					sLen[0] = (sContent != null) ? sContent.length : 0;
					return true;
				}
				rLen[0] = (rContent != null) ? rContent.length : 0;
				sLen[0] = (sContent != null) ? sContent.length : 0;
			}
		}
		return false;
	}
	finally
	{
		Object[] tagHolder = {tag};
		SBUtils.freeAndNil(tagHolder);
	}
}

/**
 * Encodes r and s as a sequence of two integers into blob. Both must be non-empty; otherwise
 * blobLen is set to 0 and false is returned. The capacity needed is the two lengths plus 16 bytes,
 * which is 56 for two 20-byte values, and it is reported through blobLen when the buffer is
 * smaller.
 */
public static final boolean encodeDSASignature(byte[] r, byte[] s, byte[][] blob, int[] blobLen)
{
	boolean result = false;
	int sLen = (s != null) ? s.length : 0;
	int rLen = (r != null) ? r.length : 0;
	if (sLen >= 1 && rLen >= 1)
	{
		int needed = rLen + sLen + 16;
		if (blobLen[0] >= needed)
		{
			// a leading zero keeps a value with the top bit set positive
			byte[] rContent;
			// A 20-byte r starting with 0x80 or above is stored as 21 bytes.
			if ((r[0] & 0xff) < 128)
			{
				rContent = SBBufferUtils.newByteArray(rLen);
				SBBufferUtils.sbMove(r, 0, rContent, 0, rLen);
			}
			else
			{
				rContent = SBBufferUtils.newByteArray(rLen + 1);
				SBBufferUtils.sbMove(r, 0, rContent, 1, rLen);
				rContent[0] = 0;
			}
			byte[] sContent;
			if ((s[0] & 0xff) < 128)
			{
				sContent = SBBufferUtils.newByteArray(sLen);
				SBBufferUtils.sbMove(s, 0, sContent, 0, sLen);
			}
			else
			{
				sContent = SBBufferUtils.newByteArray(sLen + 1);
				SBBufferUtils.sbMove(s, 0, sContent, 1, sLen);
				sContent[0] = 0;
			}
			TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
			tag.setTagId((byte) 48);
			TElASN1SimpleTag field = (TElASN1SimpleTag) tag.getField(tag.addField(false));
			field.setTagId((byte) 2);
			field.setContent(rContent);
			field = (TElASN1SimpleTag) tag.getField(tag.addField(false));
			field.setTagId((byte) 2);
			field.setContent(sContent);
			try
			{
				result = tag.saveToBuffer(blob, blobLen);
			}
			finally
			{
				Object[] tagHolder = {tag};
				SBUtils.freeAndNil(tagHolder);
			}
		}
		else
		{
			blobLen[0] = needed;
		}
	}
	else
	{
		blobLen[0] = 0;
	}
	return result;
}

/**
 * Takes the lengths from the arrays themselves, with null as 0, and delegates to the
 * thirteen-argument sign through local holders.
 */
public static final boolean sign(byte[] hash, byte[] p, byte[] q, byte[] g, byte[] x, byte[][] r, int[] rLen, byte[][] s, int[] sLen)
{
	int pLen = (p != null) ? p.length : 0;
	int qLen = (q != null) ? q.length : 0;
	int gLen = (g != null) ? g.length : 0;
	int xLen = (x != null) ? x.length : 0;
	byte[][] rTmp = {r[0]};
	int[] rLenTmp = {rLen[0]};
	byte[][] sTmp = {s[0]};
	int[] sLenTmp = {sLen[0]};
	boolean result = sign(hash, p, pLen, q, qLen, g, gLen, x, xLen, rTmp, rLenTmp, sTmp, sLenTmp);
	r[0] = rTmp[0];
	rLen[0] = rLenTmp[0];
	s[0] = sTmp[0];
	sLen[0] = sLenTmp[0];
	return result;
}

/**
 * Checks a DSA key's domain and values. These checks always run: the bit count of q is a multiple
 * of 8, p has at least 512 bits and a multiple of 64, q divides p - 1, g and y are below p, and,
 * with checkPrivateKey, x is below q. strictCheck adds primality tests for p and q, the test g^q
 * mod p = 1 and, with the private part, the test g^x mod p = y.
 */
public static final boolean isValidKey(byte[] p, byte[] q, byte[] g, byte[] y, byte[] x, boolean checkPrivateKey, boolean strictCheck)
{
	TLInt[] pValue = new TLInt[1];
	TLInt[] qValue = new TLInt[1];
	TLInt[] gValue = new TLInt[1];
	TLInt[] yValue = new TLInt[1];
	TLInt[] xValue = new TLInt[1];
	TLInt[] tmp = new TLInt[1];

	SBMath.lCreate(pValue);
	SBMath.lCreate(qValue);
	SBMath.lCreate(gValue);
	SBMath.lCreate(yValue);
	SBMath.lCreate(xValue);
	SBMath.lCreate(tmp);
	try
	{
		SBMath.pointerToLInt(pValue, p);
		SBMath.pointerToLInt(qValue, q);
		if (strictCheck)
		{
			if (!SBMath.lIsPrime(pValue[0], new TSBMathProgressFunc(), null, false))
			{
				return false;
			}
			if (!SBMath.lIsPrime(qValue[0], new TSBMathProgressFunc(), null, false))
			{
				return false;
			}
		}
		if ((SBMath.lBitCount(qValue[0]) & 7) == 0)
		{
			int pBits = SBMath.lBitCount(pValue[0]);
			// 1024 & 0x3f is 0, so a 1024-bit p passes; 1000 & 0x3f is 40, so a 1000-bit p fails.
			if (Integer.compareUnsigned(pBits, 512) >= 0 && (pBits & 0x3f) == 0)
			{
				// q must divide p - 1
				SBMath.lModEx(pValue[0], qValue[0], tmp);
				if (SBMath.lIsOne(tmp[0]))
				{
					SBMath.pointerToLInt(gValue, g);
					if (SBMath.lGreater(pValue[0], gValue[0]))
					{
						if (strictCheck)
						{
							// With q prime, g^q mod p equal to 1 means the order of g divides q,
							// so g is 1 or lies in the subgroup of order q.
							SBMath.lmModPower(gValue[0], qValue[0], pValue[0], tmp, new TSBMathProgressFunc(), null, false);
							if (!SBMath.lIsOne(tmp[0]))
							{
								return false;
							}
						}
						SBMath.pointerToLInt(yValue, y);
						if (SBMath.lGreater(pValue[0], yValue[0]))
						{
							if (checkPrivateKey)
							{
								SBMath.pointerToLInt(xValue, x);
								if (!SBMath.lGreater(qValue[0], xValue[0]))
								{
									return false;
								}
								if (strictCheck)
								{
									SBMath.lmModPower(gValue[0], xValue[0], pValue[0], tmp, new TSBMathProgressFunc(), null, false);
									if (!SBMath.lEqual(tmp[0], yValue[0]))
									{
										return false;
									}
								}
							}
							// Reached only when every enabled check has passed; a failed check
							// either returns false at once or falls through to the final false.
							return true;
						}
					}
				}
			}
		}
		return false;
	}
	finally
	{
		// All six values are released here on every return.
		SBMath.lDestroy(pValue);
		SBMath.lDestroy(qValue);
		SBMath.lDestroy(gValue);
		SBMath.lDestroy(yValue);
		SBMath.lDestroy(xValue);
		SBMath.lDestroy(tmp);
	}
}

public static final boolean externalGenerationSupported()
{
	// Returns true unconditionally; the external generators rely on the platform's DSA
	// KeyPairGenerator.
	return true;
}

// rethrows any throwable without declaring it
@SuppressWarnings("unchecked")
private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
{
	// The cast to T is unchecked and erased, so the throwable passes through unchanged while T is
	// inferred at the call site as an unchecked type. The RuntimeException return type lets
	// callers write throw rethrowUnchecked(ex).
	throw (T) thrown;
}

}
