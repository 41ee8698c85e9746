package obnorix.Base;
import org.freepascal.rtl.system;

public final class SBRSA {

    /**
     * Generates an RSA key through intExternalGenerate and hands back n, e and d as byte arrays
     * through single-element holders; nSize, e_size and d_size are in-out, read as capacities and
     * written back as actual lengths. p, q and the CRT values are produced but discarded.
     */
    public static final boolean externalGenerate(int nBits, byte[][] n, int[] nSize, byte[][] e, int[] e_size, byte[][] d, int[] d_size) {
        try {
            boolean result = false;
            byte[] n1 = new byte[0];
            byte[] e1 = new byte[0];
            byte[] d1 = new byte[0];
            byte[] p1 = new byte[0];
            byte[] q1 = new byte[0];
            byte[] dp1 = new byte[0];
            byte[] dq1 = new byte[0];
            byte[] qiv1 = new byte[0];
            // Bytes needed for an nBits modulus, rounded up: 2048 bits gives ((2047 >>> 3) + 1) =
            // 256, and 1025 bits gives 129. Zero or negative nBits does not give a usable size.
            int max_size = ((nBits - 1) >>> 3) + 1;
            // n and d must each hold max_size bytes and e at least 4 bytes, or nothing is
            // generated. On failure of this check the sizes are overwritten with the required size
            // and false is returned, so callers can retry with larger buffers.
            if (max_size <= nSize[0] && max_size <= d_size[0] && e_size[0] >= 4) {
                try {
                    try {
                        byte[][] tmpN = new byte[1][];
                        system.fpc_initialize_array_dynarr(tmpN, 0);
                        tmpN[0] = n1;
                        byte[][] tmpE = new byte[1][];
                        system.fpc_initialize_array_dynarr(tmpE, 0);
                        tmpE[0] = e1;
                        byte[][] tmpD = new byte[1][];
                        system.fpc_initialize_array_dynarr(tmpD, 0);
                        tmpD[0] = d1;
                        byte[][] tmpP = new byte[1][];
                        system.fpc_initialize_array_dynarr(tmpP, 0);
                        tmpP[0] = p1;
                        byte[][] tmpQ = new byte[1][];
                        system.fpc_initialize_array_dynarr(tmpQ, 0);
                        tmpQ[0] = q1;
                        byte[][] tmpDp = new byte[1][];
                        system.fpc_initialize_array_dynarr(tmpDp, 0);
                        tmpDp[0] = dp1;
                        byte[][] tmpDq = new byte[1][];
                        system.fpc_initialize_array_dynarr(tmpDq, 0);
                        tmpDq[0] = dq1;
                        byte[][] tmpQiv = new byte[1][];
                        system.fpc_initialize_array_dynarr(tmpQiv, 0);
                        tmpQiv[0] = qiv1;
                        // Each value is passed in a one-element holder so the callee can replace
                        // the array; the locals are refreshed from the holders afterwards.
                        intExternalGenerate(nBits, tmpN, tmpE, tmpD, tmpP, tmpQ, tmpDp, tmpDq, tmpQiv);
                        n1 = tmpN[0];
                        e1 = tmpE[0];
                        d1 = tmpD[0];
                        p1 = tmpP[0];
                        q1 = tmpQ[0];
                        dp1 = tmpDp[0];
                        dq1 = tmpDq[0];
                        qiv1 = tmpQiv[0];
                        // Sizes are set from the generated arrays, with a null array counted as
                        // length zero.
                        nSize[0] = n1 != null ? n1.length : 0;
                        e_size[0] = e1 != null ? e1.length : 0;
                        d_size[0] = d1 != null ? d1.length : 0;
                        byte[][] tmpArrayN = new byte[1][];
                        system.fpc_initialize_array_dynarr(tmpArrayN, 0);
                        tmpArrayN[0] = n[0];
                        int len1 = n1 != null ? n1.length : 0;
                        // The caller's existing array is placed in the holder first so
                        // copyOrCloneArray can reuse it or replace it; whatever ends up in the
                        // holder is stored back into n[0].
                        SBBufferUtils.copyOrCloneArray(n1, 0, len1, tmpArrayN);
                        n[0] = tmpArrayN[0];
                        byte[][] tmpArrayE = new byte[1][];
                        system.fpc_initialize_array_dynarr(tmpArrayE, 0);
                        tmpArrayE[0] = e[0];
                        int len2 = e1 != null ? e1.length : 0;
                        SBBufferUtils.copyOrCloneArray(e1, 0, len2, tmpArrayE);
                        e[0] = tmpArrayE[0];
                        byte[][] tmpArrayD = new byte[1][];
                        system.fpc_initialize_array_dynarr(tmpArrayD, 0);
                        tmpArrayD[0] = d[0];
                        int len3 = d1 != null ? d1.length : 0;
                        SBBufferUtils.copyOrCloneArray(d1, 0, len3, tmpArrayD);
                        d[0] = tmpArrayD[0];
                    }
                    finally {
                        // Runs even when generation or copying throws, so every intermediate
                        // buffer, including the private p, q, dp, dq and qiv, is passed to
                        // releaseArrays before leaving.
                        byte[][] relN = new byte[1][];
                        system.fpc_initialize_array_dynarr(relN, 0);
                        relN[0] = n1;
                        byte[][] relE = new byte[1][];
                        system.fpc_initialize_array_dynarr(relE, 0);
                        relE[0] = e1;
                        byte[][] relD = new byte[1][];
                        system.fpc_initialize_array_dynarr(relD, 0);
                        relD[0] = d1;
                        byte[][] relP = new byte[1][];
                        system.fpc_initialize_array_dynarr(relP, 0);
                        relP[0] = p1;
                        byte[][] relQ = new byte[1][];
                        system.fpc_initialize_array_dynarr(relQ, 0);
                        relQ[0] = q1;
                        byte[][] relDp = new byte[1][];
                        system.fpc_initialize_array_dynarr(relDp, 0);
                        relDp[0] = dp1;
                        byte[][] relDq = new byte[1][];
                        system.fpc_initialize_array_dynarr(relDq, 0);
                        relDq[0] = dq1;
                        byte[][] relQiv = new byte[1][];
                        system.fpc_initialize_array_dynarr(relQiv, 0);
                        relQiv[0] = qiv1;
                        SBUtils.releaseArrays(relN, relE, relD, relP, relQ, relDp, relDq, relQiv);
                        n1 = relN[0];
                        e1 = relE[0];
                        d1 = relD[0];
                        p1 = relP[0];
                        q1 = relQ[0];
                        dp1 = relDp[0];
                        dq1 = relDq[0];
                        qiv1 = relQiv[0];
                    }
                    // Reached only when no exception escaped the block above; that is the only
                    // path that returns true.
                    result = true;
                    return result;
                }
                catch (Exception exception) {
                    // The handler decides whether the exception propagates; when it returns false
                    // the exception is swallowed and false is returned.
                    if (SBBaseClasses.defaultExceptionHandler(exception, "")) throw exception;
                }
            } else {
                // buffers too small: report the size that is needed
                nSize[0] = max_size;
                d_size[0] = max_size;
                e_size[0] = max_size;
            }
            return result;
        } catch (Throwable throwable) {
            // Any checked throwable from the rethrow above is funnelled through rethrow so the
            // method keeps an unchecked signature.
            throw rethrow(throwable);
        }
    }

    /**
     * Builds an RSA key from two generated primes into the caller's TLInt objects. Returns false
     * only when any output is null; failures inside the math routines surface as exceptions.
     */
    public static final boolean generate( int nBits, TLInt n, TLInt e, TLInt d, TLInt p, TLInt q, TLInt qiv) {
        boolean generate = true;
        if (n == null || e == null || d == null || p == null || q == null || qiv == null) return false;
        TLInt[] tmpL_dn = new TLInt[1];
        SBMath.lCreate(tmpL_dn);
        TLInt dn = tmpL_dn[0];
        TLInt[] tmpL_p1 = new TLInt[1];
        SBMath.lCreate(tmpL_p1);
        TLInt p1 = tmpL_p1[0];
        TLInt[] tmpL_q1 = new TLInt[1];
        SBMath.lCreate(tmpL_q1);
        TLInt q1 = tmpL_q1[0];
        TLInt[] tmpL_k = new TLInt[1];
        SBMath.lCreate(tmpL_k);
        TLInt k = tmpL_k[0];
        // Each prime is asked for nBits >>> 6 units, so the two together make up the modulus; for
        // 2048 bits that is 32 per prime.
        int i1 = nBits >>> 6;
        try {
            TSBMathProgressFunc pgpArgs = new TSBMathProgressFunc();
            SBMath.lGenPrime(p, i1, true, pgpArgs, null, false);
            TSBMathProgressFunc pgpArgs_q = new TSBMathProgressFunc();
            SBMath.lGenPrime(q, i1, true, pgpArgs_q, null, false);
            // Orders the primes so that p is not greater than q, using k as scratch; k is
            // overwritten later, so reusing it here is harmless.
            if (SBMath.lGreater(p, q)) {
                TLInt[] tmpP = {k};
                SBMath.lCopy(tmpP, p);
                k = tmpP[0];
                TLInt[] tmpQ = {p};
                SBMath.lCopy(tmpQ, q);
                p = tmpQ[0];
                TLInt[] tmpK = {q};
                SBMath.lCopy(tmpK, k);
                q = tmpK[0];
            }
            TLInt[] tmpP_0 = {n};
            SBMath.lMult(p, q, tmpP_0);
            n = tmpP_0[0];
            // p1 and q1 are p minus dn and q minus dn, with dn as created by lCreate; their
            // product is then written back into dn.
            TLInt[] tmpQ_1 = {p1};
            SBMath.lSub(p, dn, tmpQ_1);
            p1 = tmpQ_1[0];
            TLInt[] tmpK_2 = {q1};
            SBMath.lSub(q, dn, tmpK_2);
            q1 = tmpK_2[0];
            TLInt[] tmpPhi = {dn};
            SBMath.lMult(p1, q1, tmpPhi);
            dn = tmpPhi[0];
            // public exponent is fixed to 65537
            e.Digits[0] = 65537;
            e.Length = 1;
            // lgcd of e and dn yields d into the d holder; k only receives an unused by-product.
            TLInt[] tmpK_3 = {k};
            TLInt[] tmpD = {d};
            SBMath.lgcd(e, dn, tmpK_3, tmpD);
            k = tmpK_3[0];
            d = tmpD[0];
            // Same routine applied to p and q, leaving the result in qiv.
            TLInt[] tmpVar = {k};
            TLInt[] tmpVar1 = {qiv};
            SBMath.lgcd(p, q, tmpVar, tmpVar1);
            k = tmpVar[0];
            qiv = tmpVar1[0];
        } finally {
            // The four scratch integers are destroyed whether or not generation succeeded; the
            // caller's outputs are never destroyed here.
            TLInt[] tmpDn = {dn};
            SBMath.lDestroy(tmpDn);
            dn = tmpDn[0];
            TLInt[] tmpP1 = {p1};
            SBMath.lDestroy(tmpP1);
            p1 = tmpP1[0];
            TLInt[] tmpQ1 = {q1};
            SBMath.lDestroy(tmpQ1);
            q1 = tmpQ1[0];
            TLInt[] tmpK = {k};
            SBMath.lDestroy(tmpK);
            k = tmpK[0];
        }
        return generate;
    }

    /**
     * TLInt variant: generates through intExternalGenerate, then loads n, e, d, p, q and qiv into
     * the caller's integers. dp and dq are produced but not returned.
     */
    public static final boolean externalGenerate(int nBits, TLInt n, TLInt e, TLInt d, TLInt p, TLInt q, TLInt qiv) {
        boolean result = false;
        byte[] n1 = new byte[0];
        byte[] e1 = new byte[0];
        byte[] d1 = new byte[0];
        byte[] p1 = new byte[0];
        byte[] q1 = new byte[0];
        byte[] dp1 = new byte[0];
        byte[] dq1 = new byte[0];
        byte[] qiv1 = new byte[0];
        try {
            byte[][] tmpBufN = new byte[1][];
            system.fpc_initialize_array_dynarr(tmpBufN, 0);
            tmpBufN[0] = n1;
            byte[][] tmpBufE = new byte[1][];
            system.fpc_initialize_array_dynarr(tmpBufE, 0);
            tmpBufE[0] = e1;
            byte[][] tmpBufD = new byte[1][];
            system.fpc_initialize_array_dynarr(tmpBufD, 0);
            tmpBufD[0] = d1;
            byte[][] tmpBufP = new byte[1][];
            system.fpc_initialize_array_dynarr(tmpBufP, 0);
            tmpBufP[0] = p1;
            byte[][] tmpBufQ = new byte[1][];
            system.fpc_initialize_array_dynarr(tmpBufQ, 0);
            tmpBufQ[0] = q1;
            byte[][] tmpBufDp = new byte[1][];
            system.fpc_initialize_array_dynarr(tmpBufDp, 0);
            tmpBufDp[0] = dp1;
            byte[][] tmpBufDq = new byte[1][];
            system.fpc_initialize_array_dynarr(tmpBufDq, 0);
            tmpBufDq[0] = dq1;
            byte[][] tmpBufQiv = new byte[1][];
            system.fpc_initialize_array_dynarr(tmpBufQiv, 0);
            tmpBufQiv[0] = qiv1;
            intExternalGenerate(nBits, tmpBufN, tmpBufE, tmpBufD, tmpBufP, tmpBufQ, tmpBufDp, tmpBufDq, tmpBufQiv);
            n1 = tmpBufN[0];
            e1 = tmpBufE[0];
            d1 = tmpBufD[0];
            p1 = tmpBufP[0];
            q1 = tmpBufQ[0];
            dp1 = tmpBufDp[0];
            dq1 = tmpBufDq[0];
            qiv1 = tmpBufQiv[0];
            try {
                // Conversion sits in its own try so the byte buffers are released even if one
                // pointerToLInt call fails.
                TLInt[] tmpN1 = {n};
                SBMath.pointerToLInt(tmpN1, n1);
                n = tmpN1[0];
                TLInt[] tmpE = {e};
                SBMath.pointerToLInt(tmpE, e1);
                e = tmpE[0];
                TLInt[] tmpD = {d};
                SBMath.pointerToLInt(tmpD, d1);
                d = tmpD[0];
                TLInt[] tmpP = {p};
                SBMath.pointerToLInt(tmpP, p1);
                p = tmpP[0];
                TLInt[] tmpQ1 = {q};
                SBMath.pointerToLInt(tmpQ1, q1);
                q = tmpQ1[0];
                TLInt[] tmpQiv = {qiv};
                SBMath.pointerToLInt(tmpQiv, qiv1);
                qiv = tmpQiv[0];
            }
            finally {
                byte[][] tmpN2 = new byte[1][];
                system.fpc_initialize_array_dynarr(tmpN2, 0);
                tmpN2[0] = n1;
                byte[][] tmpE2 = new byte[1][];
                system.fpc_initialize_array_dynarr(tmpE2, 0);
                tmpE2[0] = e1;
                byte[][] tmpD2 = new byte[1][];
                system.fpc_initialize_array_dynarr(tmpD2, 0);
                tmpD2[0] = d1;
                byte[][] tmpP2 = new byte[1][];
                system.fpc_initialize_array_dynarr(tmpP2, 0);
                tmpP2[0] = p1;
                byte[][] tmpQ2 = new byte[1][];
                system.fpc_initialize_array_dynarr(tmpQ2, 0);
                tmpQ2[0] = q1;
                byte[][] tmpDp2 = new byte[1][];
                system.fpc_initialize_array_dynarr(tmpDp2, 0);
                tmpDp2[0] = dp1;
                byte[][] tmpDq2 = new byte[1][];
                system.fpc_initialize_array_dynarr(tmpDq2, 0);
                tmpDq2[0] = dq1;
                byte[][] tmpQiv2 = new byte[1][];
                system.fpc_initialize_array_dynarr(tmpQiv2, 0);
                tmpQiv2[0] = qiv1;
                SBUtils.releaseArrays(tmpN2, tmpE2, tmpD2, tmpP2, tmpQ2, tmpDp2, tmpDq2, tmpQiv2);
                n1 = tmpN2[0];
                e1 = tmpE2[0];
                d1 = tmpD2[0];
                p1 = tmpP2[0];
                q1 = tmpQ2[0];
                dp1 = tmpDp2[0];
                dq1 = tmpDq2[0];
                qiv1 = tmpQiv2[0];
            }
            // Set only after conversion and release both complete; any caught exception leaves the
            // result false unless the handler rethrows.
            result = true;
        }
        catch (Exception exception) {
            if (SBBaseClasses.defaultExceptionHandler(exception, "")) {
                throw exception;
            }
        }
        return result;
    }

}
