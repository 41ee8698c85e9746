package obnorix.Base;

public final class SBECMath {
    /**
     * Solves z² + z = a in GF(2^m) with m as the reduction polynomial; returns false and leaves z
     * untouched when no solution is found. bi − 1 is the field degree, so the branch depends on
     * its parity.
     */
    static final boolean f2mPSolveQE(TLInt a, TLInt m, TLInt[] z, int pc) {
        boolean result = false;
        int bi = SBMath.lBitCount(m);
        boolean even = ((bi - 1) & 1) != 1;
        if (even) {
            TLInt[] w = {null};
            SBMath.lCreate(w);
            TLInt[] t = {null};
            SBMath.lCreate(t);
            TLInt[] u = {null};
            SBMath.lCreate(u);
            TLInt[] v = {null};
            SBMath.lCreate(v);
            TLInt[] y = {null};
            SBMath.lCreate(y);
            TLInt[] x = {null};
            SBMath.lCreate(x);
            try {
                // Retry with a fresh random element until the candidate is not trivial
                while (true) {
                    SBMath.lGenerate(w, SBMath.lLength(m));
                    f2mPReduce(w, m, pc);
                    f2mPZero(y, m);
                    SBMath.lCopy(x, a);
                    for (int i = 1; i <= bi - 2; i++) {
                        f2mPSqr(x[0], m, u, pc);
                        f2mPMul(w[0], u[0], m, t, v, pc);
                        f2mPSqr(y[0], m, t, pc);
                        f2mPAdd(v[0], t[0], m, y);
                        f2mPAdd(u[0], a, m, x);
                    }
                    // A nonzero x means the random w gave no usable candidate, and the loop exits
                    // with result false rather than retrying.
                    if (!f2mPIsZero(x[0], m))
                        break;
                    // Retry when y² + y is zero, since y is then 0 or 1 and carries no solution;
                    // any other value ends the loop with y copied into z.
                    f2mPSqr(y[0], m, t, pc);
                    f2mPAdd(t[0], y[0], m, t);
                    if (!f2mPIsZero(t[0], m)) {
                        SBMath.lCopy(z, y[0]);
                        result = true;
                        break;
                    }
                }
            } finally {
                SBMath.lDestroy(x);
                SBMath.lDestroy(y);
                SBMath.lDestroy(v);
                SBMath.lDestroy(u);
                SBMath.lDestroy(t);
                SBMath.lDestroy(w);
            }
        } else {
            TLInt[] w = {null};
            SBMath.lCreate(w);
            TLInt[] t = {null};
            SBMath.lCreate(t);
            try {
                // Odd degree: the half-trace is the candidate solution
                f2mPHalfTrace(a, m, w, pc);
                f2mPSqr(w[0], m, t, pc);
                f2mPAdd(t[0], w[0], m, t);
                if (f2mPCmp(a, t[0], m) == 0) {
                    SBMath.lCopy(z, w[0]);
                    result = true;
                }
            } finally {
                SBMath.lDestroy(t);
                SBMath.lDestroy(w);
            }
        }
        return result;
    }

    /**
     * Infinity is encoded by zero length in the X coordinate only; ecpIsInfinity tests just this
     * field.
     */
    static final void ecpInfinity(TLInt[] P) {
        P[0].Length = 0;
    }

    public static final boolean ecpIsInfinity(TLInt P) {
        return P.Length == 0;
    }

    /**
     * Jacobian doubling for curves with a = −3: 3X² + aZ⁴ is computed as 3(X − Z²)(X + Z²), which
     * equals 3X² − 3Z⁴, so the a parameter is not read.
     */
    public static final void ecpFpJDouble(TLInt X, TLInt Y, TLInt Z, TLInt p, TLInt[] R0, TLInt[] R1, TLInt[] R2, int pc) {
        // A point at infinity doubles to itself; only R0 is cleared, and R1 and R2 are left
        // unchanged in that case.
        if (!ecpIsInfinity(X)) {
            TLInt[] t1 = {null};
            SBMath.lCreate(t1);
            TLInt[] t2 = {null};
            SBMath.lCreate(t2);
            TLInt[] t3 = {null};
            SBMath.lCreate(t3);
            TLInt[] t4 = {null};
            SBMath.lCreate(t4);
            TLInt[] t5 = {null};
            SBMath.lCreate(t5);
            TLInt[] t6 = {null};
            SBMath.lCreate(t6);

            // T1 ← Z²
            fpSqr(Z, p, t5[0], t6[0], t1, pc);

            // T3 ← X − T1
            fpSub(X, t1[0], p, t3);

            // T2 ← X + T1
            fpAdd(X, t1[0], p, t2);

            // T1 ← T2 · T3
            fpMul(t2[0], t3[0], p, t5[0], t6[0], t1, pc);

            // T5 ← T1 + T1
            fpAdd(t1[0], t1[0], p, t5);

            // T3 ← T5 + T1
            fpAdd(t5[0], t1[0], p, t3);

            // T1 ← Y + Y
            fpAdd(Y, Y, p, t1);

            // Z3 ← T1 · Z
            fpMul(t1[0], Z, p, t5[0], t6[0], R2, pc);

            // Y3 ← T1²
            fpSqr(t1[0], p, t5[0], t6[0], R1, pc);

            // T4 ← Y3 · X
            fpMul(R1[0], X, p, t5[0], t6[0], t4, pc);

            // T1 ← Y3²
            fpSqr(R1[0], p, t5[0], t6[0], t1, pc);

            // Y3 ← T1/2
            fpDiv2(t1[0], p, R1);

            // T1 ← T3²
            fpSqr(t3[0], p, t5[0], t6[0], t1, pc);

            // T2 ← T4 + T4
            fpAdd(t4[0], t4[0], p, t2);

            // X3 ← T1 − T2
            fpSub(t1[0], t2[0], p, R0);

            // T1 ← T4 − X3
            fpSub(t4[0], R0[0], p, t1);

            // T2 ← T1 · T3
            fpMul(t1[0], t3[0], p, t5[0], t6[0], t2, pc);

            // T1 ← T2 − Y3
            fpSub(t2[0], R1[0], p, t1);

            // Y3 ← T1
            SBMath.lCopy(R1, t1[0]);

            SBMath.lDestroy(t1);
            SBMath.lDestroy(t2);
            SBMath.lDestroy(t3);
            SBMath.lDestroy(t4);
            SBMath.lDestroy(t5);
            SBMath.lDestroy(t6);
        } else
            ecpInfinity(R0);
    }

    /**
     * General-a Jacobian doubling; differs from the a = −3 overload only in how T3 = 3X² + aZ⁴ is
     * formed.
     */
    public static final void ecpFpJDouble(TLInt X, TLInt Y, TLInt Z, TLInt p, TLInt a, TLInt[] R0, TLInt[] R1, TLInt[] R2, int pc) {
        if (!ecpIsInfinity(X)) {
            TLInt[] t1 = {null};
            SBMath.lCreate(t1);
            TLInt[] t2 = {null};
            SBMath.lCreate(t2);
            TLInt[] t3 = {null};
            SBMath.lCreate(t3);
            TLInt[] t4 = {null};
            SBMath.lCreate(t4);
            TLInt[] t5 = {null};
            SBMath.lCreate(t5);
            TLInt[] t6 = {null};
            SBMath.lCreate(t6);

            // T1 ← a · Z⁴, or zero when a is zero
            if (!fpIsZero(a, p)) {
                fpSqr(Z, p, t5[0], t6[0], t1, pc);
                fpSqr(t1[0], p, t5[0], t6[0], t3, pc);
                fpMul(a, t3[0], p, t5[0], t6[0], t1, pc);
            } else
                fpZero(t1, p);

            // T2 ← X²
            fpSqr(X, p, t5[0], t6[0], t2, pc);

            // T3 ← T2 + T2
            fpAdd(t2[0], t2[0], p, t3);

            // T2 ← T3 + T2
            fpAdd(t3[0], t2[0], p, t2);

            // T3 ← T1 + T2
            fpAdd(t1[0], t2[0], p, t3);

            // T1 ← Y + Y
            fpAdd(Y, Y, p, t1);

            // Z3 ← T1 · Z
            fpMul(t1[0], Z, p, t5[0], t6[0], R2, pc);

            // Y3 ← T1²
            fpSqr(t1[0], p, t5[0], t6[0], R1, pc);

            // T4 ← Y3 · X
            fpMul(R1[0], X, p, t5[0], t6[0], t4, pc);

            // T1 ← Y3²
            fpSqr(R1[0], p, t5[0], t6[0], t1, pc);

            // Y3 ← T1/2
            fpDiv2(t1[0], p, R1);

            // T1 ← T3²
            fpSqr(t3[0], p, t5[0], t6[0], t1, pc);

            // T2 ← T4 + T4
            fpAdd(t4[0], t4[0], p, t2);

            // X3 ← T1 − T2
            fpSub(t1[0], t2[0], p, R0);

            // T1 ← T4 − X3
            fpSub(t4[0], R0[0], p, t1);

            // T2 ← T1 · T3
            fpMul(t1[0], t3[0], p, t5[0], t6[0], t2, pc);

            // T1 ← T2 − Y3
            fpSub(t2[0], R1[0], p, t1);

            // Y3 ← T1
            SBMath.lCopy(R1, t1[0]);

            SBMath.lDestroy(t1);
            SBMath.lDestroy(t2);
            SBMath.lDestroy(t3);
            SBMath.lDestroy(t4);
            SBMath.lDestroy(t5);
            SBMath.lDestroy(t6);
        } else
            ecpInfinity(R0);
    }
}
