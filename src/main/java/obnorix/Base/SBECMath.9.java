package obnorix.Base;

public final class SBECMath {

    public static final void ecpFpExpJA(TLInt x, TLInt y, TLInt p, TLInt a, TLInt n, TLInt[] x2, TLInt[] y2,
            int fastFlags) {
        // Scalar multiplication n * (x, y) with a Jacobian accumulator and mixed (Jacobian + affine) addition
        TLInt[] ref = new TLInt[1];
        SBMath.lCreate(ref);
        TLInt jx = ref[0];
        ref = new TLInt[1];
        SBMath.lCreate(ref);
        TLInt jy = ref[0];
        ref = new TLInt[1];
        SBMath.lCreate(ref);
        TLInt jz = ref[0];
        ref = new TLInt[1];
        SBMath.lCreate(ref);
        TLInt tx = ref[0];
        ref = new TLInt[1];
        SBMath.lCreate(ref);
        TLInt ty = ref[0];
        ref = new TLInt[1];
        SBMath.lCreate(ref);
        TLInt tz = ref[0];

        // a + 3 == 0 (mod p) selects the doubling formula specialised for a = -3
        ref = new TLInt[] {jx};
        // The constant 3 is reduced into the field and added to a. If the sum is zero, then a = -3
        // mod p and the cheaper doubling overload without a is used.
        fpInt(ref, p, 3);
        jx = ref[0];
        ref = new TLInt[] {jx};
        fpAdd(a, jx, p, ref);
        jx = ref[0];
        boolean aIsMinusThree = fpIsZero(jx, p);

        // jx is reused here: after serving as scratch for the a + 3 test it is reset to the
        // infinity marker, which is the starting accumulator for the ladder. The jy and jz values
        // are not set, so nothing may read them while jx marks infinity.
        ref = new TLInt[] {jx};
        ecpInfinity(ref);
        jx = ref[0];

        // When n has at most one significant bit the loop is skipped and only bit 0 decides the
        // result, so n = 0 yields infinity and n = 1 yields the input point.
        int bit = SBMath.lBitCount(n);
        // Bits are scanned from the top down, but the loop stops before bit 0. Each pass adds the
        // base point when the bit is set and then doubles, so bit 0 is handled after the loop with
        // an add and no doubling. Example: n = 6 (110b) gives ((0+P)*2 + P)*2 = 6P.
        if (bit - 1 >= 1) {
            do {
                bit--;
                // On a clear bit the accumulator is copied into the temporaries so the doubling
                // below always reads from tx, ty, tz, whichever branch ran.
                if (!SBMath.lBitIsSet(n, bit)) {
                    TLInt[] txRef = {tx};
                    SBMath.lCopy(txRef, jx);
                    tx = txRef[0];
                    TLInt[] tyRef = {ty};
                    SBMath.lCopy(tyRef, jy);
                    ty = tyRef[0];
                    TLInt[] tzRef = {tz};
                    SBMath.lCopy(tzRef, jz);
                    tz = tzRef[0];
                } else {
                    TLInt[] txRef = {tx};
                    TLInt[] tyRef = {ty};
                    TLInt[] tzRef = {tz};
                    // This is a mixed addition: the accumulator is Jacobian while the base point
                    // (x, y) stays affine, so the base point must be a finite affine point.
                    ecpFpJAAdd(jx, jy, jz, x, y, p, txRef, tyRef, tzRef, fastFlags);
                    tx = txRef[0];
                    ty = tyRef[0];
                    tz = tzRef[0];
                }
                TLInt[] jxRef = {jx};
                TLInt[] jyRef = {jy};
                TLInt[] jzRef = {jz};
                if (!aIsMinusThree) {
                    ecpFpJDouble(tx, ty, tz, p, a, jxRef, jyRef, jzRef, fastFlags);
                } else {
                    ecpFpJDouble(tx, ty, tz, p, jxRef, jyRef, jzRef, fastFlags);
                }
                jx = jxRef[0];
                jy = jyRef[0];
                jz = jzRef[0];
            } while (bit > 1);
        }
        if (SBMath.lBitIsSet(n, 0)) {
            TLInt[] txRef = {tx};
            TLInt[] tyRef = {ty};
            TLInt[] tzRef = {tz};
            ecpFpJAAdd(jx, jy, jz, x, y, p, txRef, tyRef, tzRef, fastFlags);
            tx = txRef[0];
            ty = tyRef[0];
            tz = tzRef[0];
            TLInt[] jxRef = {jx};
            SBMath.lCopy(jxRef, tx);
            jx = jxRef[0];
            TLInt[] jyRef = {jy};
            SBMath.lCopy(jyRef, ty);
            jy = jyRef[0];
            TLInt[] jzRef = {jz};
            SBMath.lCopy(jzRef, tz);
            jz = jzRef[0];
        }
        // Both an infinity marker in jx and a zero Z mean the point at infinity; converting with Z
        // = 0 would need the inverse of zero, so that case is reported as infinity with y2 zeroed
        // instead.
        if (!ecpIsInfinity(jx) && !fpIsZero(jz, p)) {
            ecpFpJ2A(jx, jy, jz, p, x2, y2, fastFlags);
            // The temporaries are released only on the finite path. When the result is infinity
            // they are not destroyed.
            SBMath.lDestroy(new TLInt[] {jx});
            SBMath.lDestroy(new TLInt[] {jy});
            SBMath.lDestroy(new TLInt[] {jz});
            SBMath.lDestroy(new TLInt[] {tx});
            SBMath.lDestroy(new TLInt[] {ty});
            SBMath.lDestroy(new TLInt[] {tz});
        } else {
            ecpInfinity(x2);
            fpZero(y2, p);
        }
    }

    public static final void ecpFpExp(TLInt x, TLInt y, TLInt p, TLInt a, TLInt n, TLInt[] x2, TLInt[] y2,
            int fastFlags) {
        // Scalar multiplication n * (x, y) in affine coordinates
        TLInt[] ref = new TLInt[1];
        SBMath.lCreate(ref);
        TLInt ax = ref[0];
        ref = new TLInt[1];
        SBMath.lCreate(ref);
        TLInt ay = ref[0];
        ref = new TLInt[1];
        SBMath.lCreate(ref);
        TLInt tx = ref[0];
        ref = new TLInt[1];
        SBMath.lCreate(ref);
        TLInt ty = ref[0];

        ref = new TLInt[] {ax};
        ecpInfinity(ref);
        ax = ref[0];

        // This is the same top-down double-and-add as the Jacobian version, but every step uses
        // affine addition and doubling with a, so each step costs a field inversion.
        int bit = SBMath.lBitCount(n);
        if (bit - 1 >= 1) {
            do {
                bit--;
                if (!SBMath.lBitIsSet(n, bit)) {
                    TLInt[] txRef = {tx};
                    SBMath.lCopy(txRef, ax);
                    tx = txRef[0];
                    TLInt[] tyRef = {ty};
                    SBMath.lCopy(tyRef, ay);
                    ty = tyRef[0];
                } else {
                    TLInt[] txRef = {tx};
                    TLInt[] tyRef = {ty};
                    ecpFpAdd(ax, ay, x, y, p, a, txRef, tyRef, fastFlags);
                    tx = txRef[0];
                    ty = tyRef[0];
                }
                TLInt[] axRef = {ax};
                TLInt[] ayRef = {ay};
                ecpFpDouble(tx, ty, p, a, axRef, ayRef, fastFlags);
                ax = axRef[0];
                ay = ayRef[0];
            } while (bit > 1);
        }
        if (SBMath.lBitIsSet(n, 0)) {
            TLInt[] txRef = {tx};
            TLInt[] tyRef = {ty};
            ecpFpAdd(ax, ay, x, y, p, a, txRef, tyRef, fastFlags);
            tx = txRef[0];
            ty = tyRef[0];
            TLInt[] axRef = {ax};
            SBMath.lCopy(axRef, tx);
            ax = axRef[0];
            TLInt[] ayRef = {ay};
            SBMath.lCopy(ayRef, ty);
            ay = ayRef[0];
        }
        // The results are copied into x2 and y2 before the locals are destroyed, so the caller
        // never holds the destroyed values.
        SBMath.lCopy(x2, ax);
        SBMath.lCopy(y2, ay);
        SBMath.lDestroy(new TLInt[] {ax});
        SBMath.lDestroy(new TLInt[] {ay});
        SBMath.lDestroy(new TLInt[] {tx});
        SBMath.lDestroy(new TLInt[] {ty});
    }

    public static final boolean ecpFpPointOnCurve(TLInt x, TLInt y, TLInt a, TLInt b, TLInt p, int fastFlags) {
        // Checks y^2 == x^3 + a * x + b (mod p)
        TLInt[] ref = new TLInt[1];
        SBMath.lCreate(ref);
        TLInt right = ref[0];
        ref = new TLInt[1];
        SBMath.lCreate(ref);
        TLInt scratch1 = ref[0];
        ref = new TLInt[1];
        SBMath.lCreate(ref);
        TLInt scratch2 = ref[0];
        ref = new TLInt[1];
        SBMath.lCreate(ref);
        TLInt t = ref[0];
        // The finally block frees all four temporaries whether the comparison returns normally or
        // an arithmetic call throws.
        try {
            TLInt[] rightRef = {right};
            fpSqr(x, p, scratch1, scratch2, rightRef, fastFlags);
            right = rightRef[0];
            TLInt[] tRef = {t};
            // At this point t = x^3. The variable right is overwritten next with a * x, and x^3 +
            // a * x + b is assembled in right.
            fpMul(right, x, p, scratch1, scratch2, tRef, fastFlags);
            t = tRef[0];
            rightRef = new TLInt[] {right};
            fpMul(x, a, p, scratch1, scratch2, rightRef, fastFlags);
            right = rightRef[0];
            rightRef = new TLInt[] {right};
            fpAdd(right, t, p, rightRef);
            right = rightRef[0];
            rightRef = new TLInt[] {right};
            fpAdd(right, b, p, rightRef);
            right = rightRef[0];
            tRef = new TLInt[] {t};
            // t is reused for y^2 once x^3 has been folded into right.
            fpSqr(y, p, scratch1, scratch2, tRef, fastFlags);
            t = tRef[0];
            return fpCmp(right, t, p) == 0;
        } finally {
            SBMath.lDestroy(new TLInt[] {right});
            SBMath.lDestroy(new TLInt[] {scratch1});
            SBMath.lDestroy(new TLInt[] {scratch2});
            SBMath.lDestroy(new TLInt[] {t});
        }
    }

    public static final void ecpf2mPLDDouble(TLInt x1, TLInt y1, TLInt z1, TLInt a, TLInt b, TLInt p, TLInt[] x3,
            TLInt[] y3, TLInt[] z3, int fastFlags) {
        // Lopez-Dahab doubling over GF(2^m), polynomial basis:
        // Z3 <- X1^2 * Z1^2
        // X3 <- X1^4 + b * Z1^4
        // Y3 <- b * Z1^4 * Z3 + X3 * (a * Z3 + Y1^2 + b * Z1^4)
        if (!ecpIsInfinity(x1)) {
            TLInt[] ref = new TLInt[1];
            SBMath.lCreate(ref);
            TLInt t1 = ref[0];
            ref = new TLInt[1];
            SBMath.lCreate(ref);
            TLInt t2 = ref[0];
            ref = new TLInt[1];
            SBMath.lCreate(ref);
            TLInt t3 = ref[0];
            ref = new TLInt[1];
            SBMath.lCreate(ref);
            TLInt t4 = ref[0];

            ref = new TLInt[] {t2};
            f2mPSqr(z1, p, ref, fastFlags);
            t2 = ref[0]; // Z1^2
            ref = new TLInt[] {t3};
            f2mPSqr(x1, p, ref, fastFlags);
            t3 = ref[0]; // X1^2
            TLInt[] scratch = {t4};
            // Z3 = X1^2 * Z1^2 is written straight into z3. It is needed later for both a * Z3 and
            // b * Z1^4 * Z3.
            f2mPMul(t2, t3, p, scratch, z3, fastFlags);
            t4 = scratch[0];
            // X1^4 is computed as the square of X1^2, which is held in t3. The value b * Z1^4 is
            // added to it below.
            f2mPSqr(t3, p, x3, fastFlags);
            ref = new TLInt[] {t1};
            f2mPSqr(t2, p, ref, fastFlags);
            t1 = ref[0]; // Z1^4
            scratch = new TLInt[] {t4};
            ref = new TLInt[] {t3};
            f2mPMul(b, t1, p, scratch, ref, fastFlags);
            t4 = scratch[0];
            t3 = ref[0]; // b * Z1^4
            // In GF(2^m) addition is XOR, so adding b * Z1^4 into x3 in place is exact and needs
            // no reduction.
            f2mPAdd(x3[0], t3, p, x3);
            ref = new TLInt[] {t2};
            f2mPSqr(y1, p, ref, fastFlags);
            t2 = ref[0]; // Y1^2
            // When a = 1 the product a * Z3 is just Z3, so it is added with no multiply. When a =
            // 0 the term drops out entirely. Only other values of a need the field multiply.
            if (!f2mPIsOne(a, p)) {
                if (!f2mPIsZero(a, p)) {
                    scratch = new TLInt[] {t4};
                    ref = new TLInt[] {t1};
                    f2mPMul(a, z3[0], p, scratch, ref, fastFlags);
                    t4 = scratch[0];
                    t1 = ref[0]; // a * Z3
                    ref = new TLInt[] {t2};
                    f2mPAdd(t2, t1, p, ref);
                    t2 = ref[0];
                }
            } else {
                ref = new TLInt[] {t2};
                f2mPAdd(t2, z3[0], p, ref);
                t2 = ref[0];
            }
            ref = new TLInt[] {t2};
            f2mPAdd(t2, t3, p, ref);
            t2 = ref[0]; // a * Z3 + Y1^2 + b * Z1^4
            scratch = new TLInt[] {t4};
            f2mPMul(x3[0], t2, p, scratch, y3, fastFlags);
            t4 = scratch[0];
            scratch = new TLInt[] {t4};
            ref = new TLInt[] {t2};
            f2mPMul(t3, z3[0], p, scratch, ref, fastFlags);
            t4 = scratch[0];
            t2 = ref[0]; // b * Z1^4 * Z3
            f2mPAdd(y3[0], t2, p, y3);
            SBMath.lDestroy(new TLInt[] {t1});
            SBMath.lDestroy(new TLInt[] {t2});
            SBMath.lDestroy(new TLInt[] {t3});
            SBMath.lDestroy(new TLInt[] {t4});
        } else {
            ecpInfinity(x3);
        }
    }
}
