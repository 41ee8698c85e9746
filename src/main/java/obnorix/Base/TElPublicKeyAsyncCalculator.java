/*
 * Runs public-key computations in the background and hands back their results: Elgamal encryption
 * and signing, DSA signing, and prime, RSA, DSA and Elgamal generation. Each beginX creates a
 * TElPublicKeyComputationToken of the matching type, bound to this calculator, loads its inputs,
 * resumes it and returns it. The matching endX checks the token type, then polls until the token's
 * FThread is cleared. It rejects a run that did not finish and copies or completes the result into
 * values the caller supplies. Tokens are kept in FThreads, guarded by FCS, so Destroy can free any
 * still held. Out parameters are one-element arrays whose element a callee may replace.
 */
package obnorix.Base;

public class TElPublicKeyAsyncCalculator extends TSBBaseObject
{
    /**
     * Tokens owned by this calculator; addTokenToList, removeTokenFromList and killThreads change
     * it only while FCS is held.
     */
    ArrayList FThreads;
    TElCriticalSection FCS;
    int FPriority;

    public TElPublicKeyAsyncCalculator() {
        FThreads = new ArrayList();
        FCS = new TElCriticalSection();
    }

    @Override
    public void Destroy() {
        // Tokens go first because killThreads needs both the list and the lock freed next; the
        // one-element array lets freeAndNil hand back the cleared reference, which is written back
        // into the field.
        killThreads();
        Object[] threads = {FThreads};
        SBUtils.freeAndNil(threads);
        FThreads = (ArrayList) threads[0];
        Object[] cs = {FCS};
        SBUtils.freeAndNil(cs);
        FCS = (TElCriticalSection) cs[0];
        super.Destroy();
    }

    /**
     * Cancels a token that has not finished, then drops it from FThreads; the token object itself
     * is not freed here.
     */
    final void release(TElPublicKeyComputationToken token) {
        try {
            if (!token.getFinished()) {
                token.cancel();
            }

            removeTokenFromList(token);
        } catch (Throwable e) {
            // Any throwable, checked ones included, leaves unchanged through rethrow.
            throw rethrow(e);
        }

    }

    /**
     * Registers a token under FCS so that killThreads can reach it later.
     */
    final void addTokenToList(TElPublicKeyComputationToken token) {
        FCS.acquire();
        try {
            FThreads.add_2(token);
        } finally {
            FCS.release();
        }
    }

    final void removeTokenFromList(TElPublicKeyComputationToken token) {
        FCS.acquire();
        try {
            FThreads.remove(token);
        } finally {
            FCS.release();
        }
    }

    final void killThreads() {
        FCS.acquire();
        try {
            // A count of 0 gives last = -1 and skips the loop; otherwise indices 0 through last
            // are each freed, e.g. three tokens free items 0, 1 and 2, then break.
            int last = FThreads.getCount() - 1;
            if (last >= 0) {
                for (int i = 0; ; i++) {
                    ((TElPublicKeyComputationToken) FThreads.getItem(i)).Free();
                    if (i == last) break;
                }

            }
            // Clearing drops the freed references so the list holds no dead tokens afterwards.
            FThreads.clear();
        } finally {
            FCS.release();
        }

    }


    /**
     * Returns at once while the token computes; the token must later go to endElgamalEncryption to
     * read the result.
     */
    public final TElPublicKeyComputationToken beginElgamalEncryption(TLInt a, TLInt b, TLInt c) {
        TElPublicKeyComputationToken result;
        result = new TElPublicKeyComputationToken(TSBPublicKeyComputationTokenType.ttElgamalEncrypt, this);
        result.beginElgamalEncryption(a, b, c);
        result.resume();
        return result;

    }

    public final void endElgamalEncryption(TElPublicKeyComputationToken token, TLInt a, TLInt b, TLInt c) {

        TLInt tmp;
        if (token.getTokenType() != TSBPublicKeyComputationTokenType.ttElgamalEncrypt) {
            throw new EElPublicKeyAsyncCalculatorError("Not an Elgamal encryption token");
        }

        // Polls every 50 ms until the token clears FThread, with no timeout.
        while (token.FThread != null) {
            SBThreading.sleep(50);

        }

        // A cleared thread without FThreadFinished means the run stopped without completing, so no
        // result is read.
        if (!token.FThreadFinished) {
            throw new EElPublicKeyAsyncCalculatorError("Public key computation canceled");
        }

        // b receives FElgA, while c gets FElgT1 times a, reduced modulo FElgP.
        SBMath.lCopy(new TLInt[]{b}, token.FElgA);

        TLInt[] created = new TLInt[1];
        SBMath.lCreate(created);
        tmp = created[0];
        try {
            TLInt[] v1 = {tmp};
            SBMath.lMult(token.FElgT1, a, v1);
            tmp = v1[0];
            TLInt[] v2 = {c};
            SBMath.lModEx(tmp, token.FElgP, v2);
        } finally {
            // tmp is scratch and is destroyed on every path, including when a math call throws.
            SBMath.lDestroy(new TLInt[]{tmp});

        }

    }


    /**
     * Returns at once; pass the token to endElgamalSigning to collect the result.
     */
    public final TElPublicKeyComputationToken beginElgamalSigning(TLInt a, TLInt b) {
        TElPublicKeyComputationToken result;
        result = new TElPublicKeyComputationToken(TSBPublicKeyComputationTokenType.ttElgamalSign, this);
        result.beginElgamalSigning(a, b);
        result.resume();
        return result;

    }

    public final void endElgamalSigning(TElPublicKeyComputationToken token, TLInt a, TLInt b, TLInt c, TLInt d) {

        TLInt tmp;
        if (token.getTokenType() != TSBPublicKeyComputationTokenType.ttElgamalSign) {
            throw new EElPublicKeyAsyncCalculatorError("Not an Elgamal signing token");
        }

        while (token.FThread != null) {
            SBThreading.sleep(50);

        }

        if (!token.FThreadFinished) {
            throw new EElPublicKeyAsyncCalculatorError("Public key computation canceled");
        }

        TLInt[] created = new TLInt[1];
        SBMath.lCreate(created);
        tmp = created[0];
        try {

            // tmp = FElgA * a, then FElgT3 is replaced by tmp modulo FElgT2.
            TLInt[] t = {tmp};
            SBMath.lMult(token.FElgA, a, t);
            tmp = t[0];
            TLInt[] v1 = {token.FElgT3};
            SBMath.lModEx(tmp, token.FElgT2, v1);
            token.FElgT3 = v1[0];

            // c receives a copy of FElgA before FElgA-independent steps continue.
            TLInt[] v2 = {c};
            SBMath.lCopy(v2, token.FElgA);

            // When b is not above FElgT3, FElgT2 is added first so the difference stays
            // non-negative; e.g. b = 3, T3 = 5, T2 = 11 gives 14 - 5 = 9 instead of -2.
            if (!SBMath.lGreater(b, token.FElgT3)) {
                TLInt[] tt = {tmp};
                SBMath.lAdd(b, token.FElgT2, tt);
                tmp = tt[0];
            } else {

                TLInt[] t2 = {tmp};
                SBMath.lCopy(t2, b);
                tmp = t2[0];
            }

            // The difference lands in d's slot, is multiplied by FElgKInv, and the product is
            // reduced modulo FElgT2 into the object v4 refers to.
            TLInt[] v3 = {d};
            SBMath.lSub(tmp, token.FElgT3, v3);
            TLInt v4 = v3[0];

            TLInt[] v5 = {tmp};
            SBMath.lMult(v4, token.FElgKInv, v5);
            tmp = v5[0];

            TLInt[] v6 = {v4};
            SBMath.lModEx(tmp, token.FElgT2, v6);

        } finally {
            SBMath.lDestroy(new TLInt[]{tmp});

        }
    }


    /**
     * Starts generation of a prime of size a; endPrimeGeneration collects it.
     */
    public final TElPublicKeyComputationToken beginPrimeGeneration(int a) {
        TElPublicKeyComputationToken result;
        result = new TElPublicKeyComputationToken(TSBPublicKeyComputationTokenType.ttPrimeGeneration, this);
        result.beginPrimeGeneration(a);
        result.resume();
        return result;

    }

    public final void endPrimeGeneration(TElPublicKeyComputationToken token, TLInt a) {
        if (token.getTokenType() != TSBPublicKeyComputationTokenType.ttPrimeGeneration) {
            throw new EElPublicKeyAsyncCalculatorError("Not a prime generation token");
        }

        while (token.FThread != null) {
            SBThreading.sleep(50);

        }

        if (!token.FThreadFinished) {
            throw new EElPublicKeyAsyncCalculatorError("Public key computation canceled");
        }

        // a receives a copy of the generated FPrime.
        SBMath.lCopy(new TLInt[]{a}, token.FPrime);

    }


    /**
     * Returns at once; endDSASigning later combines the token's values with the caller's data.
     */
    public final TElPublicKeyComputationToken beginDSASigning(TLInt a, TLInt b, TLInt c) {
        TElPublicKeyComputationToken result;
        result = new TElPublicKeyComputationToken(TSBPublicKeyComputationTokenType.ttDSASign, this);
        result.beginDSASigning(a, b, c);
        result.resume();
        return result;

    }

    public final void endDSASigning(TElPublicKeyComputationToken token, TLInt a, byte[] b, int bOffset, int c, TLInt d, TLInt e) {

        TLInt tmp1;
        TLInt tmp2;
        if (token.getTokenType() != TSBPublicKeyComputationTokenType.ttDSASign) {
            throw new EElPublicKeyAsyncCalculatorError("Not a DSA signing token");
        }

        while (token.FThread != null) {
            SBThreading.sleep(50);

        }

        if (!token.FThreadFinished) {
            throw new EElPublicKeyAsyncCalculatorError("Public key computation canceled");
        }

        TLInt[] created1 = new TLInt[1];
        SBMath.lCreate(created1);
        tmp1 = created1[0];
        TLInt[] created2 = new TLInt[1];
        SBMath.lCreate(created2);
        tmp2 = created2[0];
        try {
            // FDSAT1 = a * FDSAR, tmp1 is the integer read from c bytes of b starting at bOffset,
            // and tmp2 is their sum.
            TLInt[] t1 = {token.FDSAT1};
            SBMath.lMult(a, token.FDSAR, t1);
            token.FDSAT1 = t1[0];

            TLInt[] v1 = {tmp1};
            SBMath.pointerToLInt(v1, b, bOffset, c);
            tmp1 = v1[0];

            TLInt[] v2 = {tmp2};
            SBMath.lAdd(token.FDSAT1, tmp1, v2);
            tmp2 = v2[0];

            TLInt[] t2 = {token.FDSAT1};
            TLInt[] v3 = {tmp1};
            // The extended gcd of FDSAK and FDSAQ puts its second result in tmp1, which then
            // multiplies tmp2; e gets that product modulo FDSAQ and d a copy of FDSAR.
            SBMath.lgcd(token.FDSAK, token.FDSAQ, t2, v3);
            token.FDSAT1 = t2[0];
            tmp1 = v3[0];

            TLInt[] t3 = {token.FDSAT1};
            SBMath.lMult(tmp1, tmp2, t3);
            token.FDSAT1 = t3[0];

            SBMath.lModEx(token.FDSAT1, token.FDSAQ, new TLInt[]{e});

            SBMath.lCopy(new TLInt[]{d}, token.FDSAR);

        } finally {

            // Both scratch integers are destroyed even if a step above throws.
            SBMath.lDestroy(new TLInt[]{tmp1});
            SBMath.lDestroy(new TLInt[]{tmp2});
        }
    }


    /**
     * Starts RSA generation for size a; either endRSAGeneration overload collects the result.
     */
    public final TElPublicKeyComputationToken beginRSAGeneration(int a) {
        TElPublicKeyComputationToken result;
        result = new TElPublicKeyComputationToken(TSBPublicKeyComputationTokenType.ttRSAGeneration, this);
        result.beginRSAGeneration(a);
        result.resume();
        return result;

    }

    public final void endRSAGeneration(TElPublicKeyComputationToken token, TLInt a, TLInt b, TLInt c, TLInt d, TLInt e, TLInt f, TLInt g, TLInt h) {
        if (token.getTokenType() != TSBPublicKeyComputationTokenType.ttRSAGeneration) {
            throw new EElPublicKeyAsyncCalculatorError("Not an RSA generation token");
        }

        while (token.FThread != null) {
            SBThreading.sleep(50);

        }

        if (!token.FThreadFinished) {
            throw new EElPublicKeyAsyncCalculatorError("Public key computation canceled");
        }

        // a through h receive FRSAM, FRSAPrivExp, FRSAPubExp, FRSAPrime1, FRSAPrime2, FRSAExp1,
        // FRSAExp2 and FRSACoeff in that order.
        SBMath.lCopy(new TLInt[]{a}, token.FRSAM);
        SBMath.lCopy(new TLInt[]{b}, token.FRSAPrivExp);
        SBMath.lCopy(new TLInt[]{c}, token.FRSAPubExp);
        SBMath.lCopy(new TLInt[]{d}, token.FRSAPrime1);
        SBMath.lCopy(new TLInt[]{e}, token.FRSAPrime2);
        SBMath.lCopy(new TLInt[]{f}, token.FRSAExp1);
        SBMath.lCopy(new TLInt[]{g}, token.FRSAExp2);
        SBMath.lCopy(new TLInt[]{h}, token.FRSACoeff);

    }

    /**
     * b[0] holds the buffer capacity on entry and the key blob length on exit, so a caller can
     * size a buffer and call again.
     */
    public final boolean endRSAGeneration(TElPublicKeyComputationToken token, byte[] a, int aOffset, int[] b) {
        boolean result;
        if (token.getTokenType() != TSBPublicKeyComputationTokenType.ttRSAGeneration) {
            throw new EElPublicKeyAsyncCalculatorError("Not an RSA generation token");
        }

        while (token.FThread != null) {
            SBThreading.sleep(50);

        }

        if (!token.FThreadFinished) {
            throw new EElPublicKeyAsyncCalculatorError("Public key computation canceled");
        }

        int keyBlobLen;
        keyBlobLen = (token.FKeyBlob != null ? token.FKeyBlob.length : 0);
        // A null blob counts as length 0; e.g. a 300-byte blob with b[0] = 256 returns false with
        // b[0] = 300, and with b[0] = 300 or more it copies 300 bytes and returns true.
        if ((keyBlobLen) <= b[0]) {
            result = true;

            b[0] = (token.FKeyBlob != null ? token.FKeyBlob.length : 0);
            SBBufferUtils.sbMove(token.FKeyBlob, 0, a, aOffset, b[0]);

        } else {

            result = false;
            b[0] = (token.FKeyBlob != null ? token.FKeyBlob.length : 0);
        }
        return result;
    }

    /**
     * Starts DSA generation for size a; either endDSAGeneration overload collects the result.
     */
    public final TElPublicKeyComputationToken beginDSAGeneration(int a) {
        TElPublicKeyComputationToken result;
        result = new TElPublicKeyComputationToken(TSBPublicKeyComputationTokenType.ttDSAGeneration, this);
        result.beginDSAGeneration(a);
        result.resume();
        return result;

    }

    public final void endDSAGeneration(TElPublicKeyComputationToken token, TLInt a, TLInt b, TLInt c, TLInt d, TLInt e) {
        if (token.getTokenType() != TSBPublicKeyComputationTokenType.ttDSAGeneration) {
            throw new EElPublicKeyAsyncCalculatorError("Not a DSA generation token");
        }

        while (token.FThread != null) {
            SBThreading.sleep(50);

        }

        if (!token.FThreadFinished) {
            throw new EElPublicKeyAsyncCalculatorError("Public key computation canceled");
        }

        // d takes FDSAX and e takes FDSAY, so the copy order differs from the parameter order.
        SBMath.lCopy(new TLInt[]{a}, token.FDSAP);
        SBMath.lCopy(new TLInt[]{b}, token.FDSAQ);
        SBMath.lCopy(new TLInt[]{c}, token.FDSAG);
        SBMath.lCopy(new TLInt[]{e}, token.FDSAY);
        SBMath.lCopy(new TLInt[]{d}, token.FDSAX);

    }


    /**
     * Uses the same capacity protocol as the blob form of endRSAGeneration: true with the blob
     * copied when it fits, otherwise false with b[0] set to the length needed.
     */
    public final boolean endDSAGeneration(TElPublicKeyComputationToken token, byte[] a, int aOffset, int[] b) {
        boolean result;
        if (token.getTokenType() != TSBPublicKeyComputationTokenType.ttDSAGeneration) {
            throw new EElPublicKeyAsyncCalculatorError("Not a DSA generation token");
        }

        while (token.FThread != null) {
            SBThreading.sleep(50);

        }

        if (!token.FThreadFinished) {
            throw new EElPublicKeyAsyncCalculatorError("Public key computation canceled");
        }

        int keyBlobLen;

        keyBlobLen = (token.FKeyBlob != null ? token.FKeyBlob.length : 0);
        if ((keyBlobLen) <= b[0]) {
            result = true;

            b[0] = (token.FKeyBlob != null ? token.FKeyBlob.length : 0);
            SBBufferUtils.sbMove(token.FKeyBlob, 0, a, aOffset, b[0]);

        } else {

            result = false;
            b[0] = (token.FKeyBlob != null ? token.FKeyBlob.length : 0);
        }
        return result;
    }


    /**
     * Starts Elgamal generation for size a; endElgamalGeneration collects the result.
     */
    public final TElPublicKeyComputationToken beginElgamalGeneration(int a) {
        TElPublicKeyComputationToken result;
        result = new TElPublicKeyComputationToken(TSBPublicKeyComputationTokenType.ttElgamalGeneration, this);
        result.beginElgamalGeneration(a);
        result.resume();
        return result;

    }

    public final void endElgamalGeneration(TElPublicKeyComputationToken token, TLInt a, TLInt b, TLInt c, TLInt d) {
        if (token.getTokenType() != TSBPublicKeyComputationTokenType.ttElgamalGeneration) {
            throw new EElPublicKeyAsyncCalculatorError("Not an Elgamal generation token");
        }

        while (token.FThread != null) {
            SBThreading.sleep(50);

        }

        if (!token.FThreadFinished) {
            throw new EElPublicKeyAsyncCalculatorError("Public key computation canceled");
        }

        // a through d receive FElgP, FElgT1, FElgT2 and FElgT3.
        SBMath.lCopy(new TLInt[]{a}, token.FElgP);
        SBMath.lCopy(new TLInt[]{b}, token.FElgT1);
        SBMath.lCopy(new TLInt[]{c}, token.FElgT2);
        SBMath.lCopy(new TLInt[]{d}, token.FElgT3);

    }


    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Empty hook, run once by the static initializer.
     */
    public static void fpc_init_typed_consts_helper() {
    }

    // Rethrows any throwable unchanged without having to declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T lets a checked exception be thrown without a throws clause; the
        // RuntimeException return type only lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}
