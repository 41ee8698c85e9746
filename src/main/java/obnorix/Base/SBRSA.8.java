package obnorix.Base;
import org.freepascal.rtl.system;

public final class SBRSA {

    /**
     * Checks that a private key blob is internally consistent: p and q prime, p*q equal to the
     * modulus, and d*e congruent to 1 modulo lcm(p-1, q-1) or modulo (p-1)(q-1). Returns false on
     * any failed step.
     */
    public static final boolean isValidKey(byte[] key) {
        byte[] modulus = {};
        byte[] e = {};
        byte[] d = {};
        byte[] p = {};
        byte[] q = {};
        byte[] dp = {};
        byte[] dq = {};
        byte[] inverseQ = {};
        byte[][] refToModulus = { modulus };
        int[] outputModulusLen = new int[1];
        byte[][] refToE = { e };
        int[] outputELen = new int[1];
        byte[][] refToD = { d };
        int[] outputDLen = new int[1];
        byte[][] refToP = { p };
        int[] outputPLen = new int[1];
        byte[][] refToQ = { q };
        int[] outputQLen = new int[1];
        byte[][] refToDP = { dp };
        int[] outputDPLen = new int[1];
        byte[][] refToDQ = { dq };
        int[] outputDQLen = new int[1];
        byte[][] refToInverseQ = { inverseQ };
        int[] outputInverseQLen = new int[1];

        // first pass only reports the sizes of the key components
        decodePrivateKey(key, refToModulus, outputModulusLen, refToE, outputELen, refToD, outputDLen, refToP, outputPLen, refToQ, outputQLen, refToDP, outputDPLen, refToDQ, outputDQLen, refToInverseQ, outputInverseQLen);

        modulus = refToModulus[0];
        e = refToE[0];
        d = refToD[0];
        int modulusLen = outputModulusLen[0];
        int eLen = outputELen[0];
        int dLen = outputDLen[0];
        int pLen = outputPLen[0];
        int qLen = outputQLen[0];
        int dpLen = outputDPLen[0];
        int dqLen = outputDQLen[0];
        int inverseQLen = outputInverseQLen[0];

        // The full CRT check needs modulus, e, d, p and q; if any of them reported length zero,
        // only the short form (modulus, e, d) is decoded.
        if (modulusLen > 0 && eLen > 0 && dLen > 0 && pLen > 0 && qLen > 0) {
            // Buffers are sized exactly from the lengths reported by the first pass, so the second
            // decode can fill them.
            refToModulus = new byte[][] { SBBufferUtils.newByteArray(modulusLen) };
            outputModulusLen = new int[] { modulusLen };
            refToE = new byte[][] { SBBufferUtils.newByteArray(eLen) };
            outputELen = new int[] { eLen };
            refToD = new byte[][] { SBBufferUtils.newByteArray(dLen) };
            outputDLen = new int[] { dLen };
            refToP = new byte[][] { SBBufferUtils.newByteArray(pLen) };
            outputPLen = new int[] { pLen };
            refToQ = new byte[][] { SBBufferUtils.newByteArray(qLen) };
            outputQLen = new int[] { qLen };
            refToDP = new byte[][] { SBBufferUtils.newByteArray(dpLen) };
            outputDPLen = new int[] { dpLen };
            refToDQ = new byte[][] { SBBufferUtils.newByteArray(dqLen) };
            outputDQLen = new int[] { dqLen };
            refToInverseQ = new byte[][] { SBBufferUtils.newByteArray(inverseQLen) };
            outputInverseQLen = new int[] { inverseQLen };

            // The check runs only when this second decode succeeds; dp, dq and inverseQ are read
            // but not used in the arithmetic.
            boolean result = decodePrivateKey(key, refToModulus, outputModulusLen, refToE, outputELen, refToD, outputDLen, refToP, outputPLen, refToQ, outputQLen, refToDP, outputDPLen, refToDQ, outputDQLen, refToInverseQ, outputInverseQLen);

            modulus = refToModulus[0];
            e = refToE[0];
            d = refToD[0];
            p = refToP[0];
            q = refToQ[0];

            if (result) {
                TLInt[] holder = new TLInt[1];
                SBMath.lCreate(holder);
                TLInt dNumber = holder[0];
                holder = new TLInt[1];
                SBMath.lCreate(holder);
                TLInt eNumber = holder[0];
                holder = new TLInt[1];
                SBMath.lCreate(holder);
                TLInt pNumber = holder[0];
                holder = new TLInt[1];
                SBMath.lCreate(holder);
                TLInt qNumber = holder[0];
                holder = new TLInt[1];
                SBMath.lCreate(holder);
                TLInt modulusNumber = holder[0];
                holder = new TLInt[1];
                SBMath.lCreate(holder);
                TLInt product = holder[0];
                holder = new TLInt[1];
                SBMath.lCreate(holder);
                TLInt gcd = holder[0];
                try {
                    holder = new TLInt[] { pNumber };
                    SBMath.pointerToLInt(holder, p);
                    pNumber = holder[0];
                    holder = new TLInt[] { qNumber };
                    SBMath.pointerToLInt(holder, q);
                    qNumber = holder[0];
                    // Primality of p is tested before q, and the modulus is only compared once
                    // both pass.
                    if (SBMath.lIsPrime(pNumber, new TSBMathProgressFunc(), null, false)) {
                        if (SBMath.lIsPrime(qNumber, new TSBMathProgressFunc(), null, false)) {
                            holder = new TLInt[] { modulusNumber };
                            SBMath.pointerToLInt(holder, modulus);
                            modulusNumber = holder[0];
                            holder = new TLInt[] { product };
                            SBMath.lMult(pNumber, qNumber, holder);
                            product = holder[0];
                            if (SBMath.lEqual(product, modulusNumber)) {
                                holder = new TLInt[] { dNumber };
                                SBMath.pointerToLInt(holder, d);
                                dNumber = holder[0];
                                holder = new TLInt[] { eNumber };
                                SBMath.pointerToLInt(holder, e);
                                eNumber = holder[0];

                                // From here p and q hold p-1 and q-1; for p=5, q=11 they become 4
                                // and 10.
                                holder = new TLInt[] { pNumber };
                                SBMath.lDec(holder);
                                pNumber = holder[0];
                                holder = new TLInt[] { qNumber };
                                SBMath.lDec(holder);
                                qNumber = holder[0];
                                TLInt[] gcdHolder = { gcd };
                                TLInt[] secondHolder = { modulusNumber };
                                // secondHolder reuses the modulus value, which is no longer needed
                                // once p*q has matched it.
                                SBMath.lgcd(pNumber, qNumber, gcdHolder, secondHolder);
                                gcd = gcdHolder[0];
                                modulusNumber = secondHolder[0];
                                holder = new TLInt[] { product };
                                SBMath.lMult(pNumber, qNumber, holder);
                                product = holder[0];
                                TLInt[] quotientHolder = { pNumber };
                                TLInt[] remainderHolder = { qNumber };
                                // (p-1)(q-1) divided by gcd(p-1, q-1) gives the lcm; with 4 and
                                // 10, 40/2 = 20.
                                SBMath.lDivMod(product, gcd, quotientHolder, remainderHolder);
                                pNumber = quotientHolder[0];
                                qNumber = remainderHolder[0];

                                /* now, product is (p-1)(q-1), pNumber is lcm(p-1, q-1) and qNumber is the remainder */
                                holder = new TLInt[] { modulusNumber };
                                SBMath.lMult(dNumber, eNumber, holder);
                                modulusNumber = holder[0];
                                // d*e must be 1 modulo lcm(p-1, q-1) or modulo (p-1)(q-1)
                                holder = new TLInt[] { qNumber };
                                // (d*e mod lcm) - 1 lands in qNumber; with e=3, d=7 and lcm 20
                                // this is 21 mod 20 - 1 = 0.
                                SBMath.lModEx(modulusNumber, pNumber, holder);
                                qNumber = holder[0];
                                holder = new TLInt[] { qNumber };
                                SBMath.lDec(holder);
                                qNumber = holder[0];
                                holder = new TLInt[] { pNumber };
                                // Same test against (p-1)(q-1): 21 mod 40 - 1 = 20, which is
                                // nonzero, so here only the lcm form passes. Either form being
                                // zero makes the key valid.
                                SBMath.lModEx(modulusNumber, product, holder);
                                pNumber = holder[0];
                                holder = new TLInt[] { pNumber };
                                SBMath.lDec(holder);
                                pNumber = holder[0];
                                return SBMath.lNull(pNumber) || SBMath.lNull(qNumber);
                            }
                        }
                    }
                    return false;
                } finally {
                    // The finally block releases every big integer on each return path, including
                    // early false results.
                    SBMath.lDestroy(new TLInt[] { dNumber });
                    SBMath.lDestroy(new TLInt[] { eNumber });
                    SBMath.lDestroy(new TLInt[] { pNumber });
                    SBMath.lDestroy(new TLInt[] { qNumber });
                    SBMath.lDestroy(new TLInt[] { modulusNumber });
                    SBMath.lDestroy(new TLInt[] { product });
                    SBMath.lDestroy(new TLInt[] { gcd });
                }
            } else {
                return false;
            }
        } else {
            // Short form: only modulus, e and d are decoded; the key counts as valid when a
            // nonempty modulus is reported, with no arithmetic check.
            refToModulus = new byte[][] { modulus };
            outputModulusLen = new int[] { modulusLen };
            refToE = new byte[][] { e };
            outputELen = new int[] { eLen };
            refToD = new byte[][] { d };
            outputDLen = new int[] { dLen };
            decodePrivateKey(key, refToModulus, outputModulusLen, refToE, outputELen, refToD, outputDLen);
            return outputModulusLen[0] > 0;
        }
    }

    /**
     * MGF1 mask generation: hashes seed||counter for counter = 0, 1, 2... and concatenates the
     * digests, then truncates to maskLen bytes.
     */
    static final byte[] mgf1(byte[] seed, int offset, int length, int maskLen, int hashAlgorithm) {
        byte[] t = new byte[0];
        int digestSize = TElHashFunction.getDigestSizeBits(TElHashFunction.class, hashAlgorithm, null);
        // An unknown hash algorithm (digest size -1) or a zero mask length yields an empty array.
        if (digestSize == -1 || maskLen == 0) {
            return t;
        }

        // Digest size is given in bits; 256 bits gives hLen = 32.
        int hLen = digestSize >>> 3;
        // Four extra bytes hold the 32-bit big-endian counter right after the copied seed.
        int pLen = length + 4;
        byte[] p = SBBufferUtils.newByteArray(pLen);
        SBBufferUtils.sbMove(seed, offset, p, 0, length);
        TElHashFunction hashFunc = new TElHashFunction(hashAlgorithm, (TElCustomCryptoProvider) null);
        int counter = 0;
        // Each round adds hLen bytes, so maskLen 100 with hLen 32 takes 4 rounds and 128 bytes,
        // cut back to 100 at the end.
        while (t.length < maskLen) {
            SBBufferUtils.writeDWordToByteArrayBE(counter, p, length);
            hashFunc.reset();
            hashFunc.update(p, 0, pLen);
            byte[] digest = hashFunc.finish();
            int offset2 = t.length;
            t = (byte[]) system.fpc_setlength_dynarr_generic(t, new byte[offset2 + hLen], false, true);
            SBBufferUtils.sbMove(digest, 0, t, offset2, hLen);
            counter++;
            SBUtils.releaseArray(new byte[][] { digest });
        }
        SBUtils.freeAndNil(new Object[] { hashFunc });

        // Truncation drops the excess of the last digest.
        return (byte[]) system.fpc_setlength_dynarr_generic(t, new byte[maskLen], false, true);
    }

    /**
     * Computes c^b mod a into d at dOffset, with optional blinding. dLen is in/out: on entry the
     * room in d, on exit the bytes written or, when d is too small, the required length aLen.
     */
    public static final boolean performExponentiation(byte[] a, int aOffset, int aLen,
                                                      byte[] b, int bOffset, int bLen,
                                                      byte[] c, int cOffset, int cLen,
                                                      byte[] d, int dOffset,
                                                      int[] dLen, TElRSAAntiTimingParams antiTimingParams) {
        boolean result = false;
        // The output can be as long as the modulus, so d must offer at least aLen bytes; otherwise
        // false is returned and nothing is computed.
        if (dLen[0] >= aLen) {
            TLInt[] holder = new TLInt[1];
            SBMath.lCreate(holder);
            TLInt LA = holder[0];
            holder = new TLInt[1];
            SBMath.lCreate(holder);
            TLInt LB = holder[0];
            holder = new TLInt[1];
            SBMath.lCreate(holder);
            TLInt LN = holder[0];
            holder = new TLInt[1];
            SBMath.lCreate(holder);
            TLInt LR = holder[0];
            holder = new TLInt[1];
            SBMath.lCreate(holder);
            TLInt LRI = holder[0];
            holder = new TLInt[1];
            SBMath.lCreate(holder);
            TLInt LRi = holder[0];
            holder = new TLInt[1];
            SBMath.lCreate(holder);
            TLInt LTmp = holder[0];
            try {
                // Note the roles: c is the base, b the exponent, a the modulus.
                holder = new TLInt[] { LA };
                SBMath.pointerToLInt(holder, c, cOffset, cLen);
                LA = holder[0];
                holder = new TLInt[] { LB };
                SBMath.pointerToLInt(holder, b, bOffset, bLen);
                LB = holder[0];
                holder = new TLInt[] { LN };
                SBMath.pointerToLInt(holder, a, aOffset, aLen);
                LN = holder[0];
                // Without anti-timing parameters LRI and LRi keep the values from lCreate, and the
                // multiplications below use those values.
                if (antiTimingParams != null) {
                    antiTimingParams.getNextBlindingPair(LRI, LRi);
                }
                holder = new TLInt[] { LTmp };
                // The base is blinded by LRI before exponentiation; multiplying the result by LRi
                // afterwards is meant to undo it, which requires the pair from getNextBlindingPair
                // to match.
                SBMath.lMult(LA, LRI, holder);
                LTmp = holder[0];
                holder = new TLInt[] { LA };
                SBMath.lModEx(LTmp, LN, holder);
                LA = holder[0];
                holder = new TLInt[] { LR };
                SBMath.lmModPower(LA, LB, LN, holder, new TSBMathProgressFunc(), null, false);
                LR = holder[0];
                holder = new TLInt[] { LTmp };
                SBMath.lMult(LR, LRi, holder);
                LTmp = holder[0];
                holder = new TLInt[] { LR };
                SBMath.lModEx(LTmp, LN, holder);
                LR = holder[0];
                // lIntToPointer may shorten the length to the actual size of the result, which is
                // passed back through dLen.
                int[] outputLen = new int[] { dLen[0] };
                SBMath.lIntToPointer(LR, new byte[][] { d }, dOffset, outputLen);
                dLen[0] = outputLen[0];
            } finally {
                SBMath.lDestroy(new TLInt[] { LA });
                SBMath.lDestroy(new TLInt[] { LB });
                SBMath.lDestroy(new TLInt[] { LN });
                SBMath.lDestroy(new TLInt[] { LR });
                SBMath.lDestroy(new TLInt[] { LRI });
                SBMath.lDestroy(new TLInt[] { LRi });
                SBMath.lDestroy(new TLInt[] { LTmp });
            }
            result = true;
        } else {
            dLen[0] = aLen;
        }
        return result;
    }
}
