package obnorix.Base;

public final class SBECMath {

    static final void nistp521MOD(TLInt[] RF, TLInt MT, TLInt T2, TLInt T3) {
        // Clears digits up to index 34 so the 35-digit product can be read without stale high
        // words when the input is shorter.
        for (int i = RF[0].Length; i <= 34; i++)
            RF[0].Digits[i] = 0;

        // Move everything from bit 521 upwards into T2.
        // This shifts the top part of the 35 digits into
        // the bottom 17 digits.
        T2.Length = 17;
        for (int i = 0; i < 17; i++)
            T2.Digits[i] = (RF[0].Digits[17 + i] << 23) | (RF[0].Digits[16 + i] >>> 9);

        // keep only the low 521 bits
        RF[0].Digits[16] = RF[0].Digits[16] & 0x1FF;
        for (int i = 17; i < 34; i++)
            RF[0].Digits[i] = 0;

        // contributions from bit 521 and higher are added to the lower 521 bits.
        RF[0].Length = 17;
        // The result holds 522 bits at most, so the subtraction loop below runs at most a couple
        // of times.
        TLInt[] sum = {RF[0]};
        SBMath.lAdd(RF[0], T2, sum);
        RF[0] = sum[0];
        for (int i = RF[0].Length; i > 0; i--)
            if (RF[0].Digits[i - 1] != 0)
                break;
            else
                RF[0].Length = i - 1;

        // A value equal to MT is not subtracted, because lGreater is strict.
        while (SBMath.lGreater(RF[0], MT)) {
            TLInt[] diff = {RF[0]};
            SBMath.lSub(RF[0], MT, diff);
            RF[0] = diff[0];
        }
    }


    static final void nistb163Reduce(TLInt[] x) {
        // fold words 10..6 down, using x^163 = x^7 + x^6 + x^3 + 1
        for (int l = 12; l >= 8; l--) {
            int U = x[0].Digits[l - 2];
            x[0].Digits[l - 8] ^= (U << 29);
            // Word l-2 holds bits from 32*(l-2). Its image at x^7+x^6+x^3+1 lands 163 bits lower,
            // which is 5 words plus 3 bits, so it spans words l-8 to l-6.
            x[0].Digits[l - 7] ^= (U >>> 3) ^ (U << 4) ^ (U << 3) ^ U;
            x[0].Digits[l - 6] ^= (U >>> 29) ^ (U >>> 28);
        }

        // bits 163 and above of the top word
        int top = x[0].Digits[5];
        // Bits 163..191 of word 5 are shifted down by 3 (163 = 5*32 + 3) before folding into word
        // 0.
        int U = (top >>> 3);
        x[0].Digits[0] ^= U ^ (U << 7) ^ (U << 6) ^ (U << 3);
        x[0].Digits[1] ^= (top >>> 29) ^ (top >>> 28);

        x[0].Digits[5] = x[0].Digits[5] & 7;

        for (int x1 = x[0].Length; x1 > 6; x1--)
            x[0].Digits[x1 - 1] = 0;
        x[0].Length = 6;
    }


    static final void nistb233Reduce(TLInt[] x) {
        // fold words 15..8 down, using x^233 = x^74 + 1
        for (int l = 17; l >= 10; l--) {
            int X1c = x[0].Digits[l - 2];
            // x^233 = x^74 + 1: 233 = 7*32 + 9 gives the <<23 and >>>9 pair; 74 = 2*32 + 10 puts
            // the x^74 term two words further up, hence <<1 and >>>31 into words l-7 and l-6.
            x[0].Digits[l - 10] ^= (X1c << 23);
            x[0].Digits[l - 9] ^= (X1c >>> 9);
            x[0].Digits[l - 7] ^= (X1c << 1);
            x[0].Digits[l - 6] ^= (X1c >>> 31);
        }

        // bits 233 and above of the top word
        int top = x[0].Digits[7];
        int X1c = top >>> 9;
        x[0].Digits[0] = x[0].Digits[0] ^ X1c;
        x[0].Digits[2] = x[0].Digits[2] ^ (X1c << 10);
        x[0].Digits[3] = x[0].Digits[3] ^ (top >>> 31);

        x[0].Digits[7] &= 0x1FF;

        for (int x1 = x[0].Length; x1 > 8; x1--)
            x[0].Digits[x1 - 1] = 0;
        x[0].Length = 8;
    }


    static final void nistb283Reduce(TLInt[] x) {
        // fold words 17..9 down, using x^283 = x^12 + x^7 + x^5 + 1
        for (int l = 19; l >= 11; l--) {
            int U = x[0].Digits[l - 2];
            x[0].Digits[l - 11] ^= (U << 5) ^ (U << 10) ^ (U << 12) ^ (U << 17);
            x[0].Digits[l - 10] ^= (U >>> 27) ^ (U >>> 22) ^ (U >>> 20) ^ (U >>> 15);
        }

        // bits 283 and above of the top word
        int c8 = x[0].Digits[8] >>> 27;
        // The top-word fold lands only in word 0, because the highest term plus 5 bits of carry
        // stays below 32 bits.
        x[0].Digits[0] ^= c8 ^ (c8 << 5) ^ (c8 << 7) ^ (c8 << 12);
        x[0].Digits[8] = (x[0].Digits[8] & 0x7FFFFFF);

        for (int i = x[0].Length; i > 9; i--)
            x[0].Digits[i - 1] = 0;
        x[0].Length = 9;
    }


    static final void nistb409Reduce(TLInt[] r) {
        // fold words 25..13 down, using x^409 = x^87 + 1
        for (int l = 27; l >= 15; l--) {
            int U = r[0].Digits[l - 2];
            r[0].Digits[l - 15] ^= (U << 7);
            r[0].Digits[l - 14] ^= (U >>> 25);
            r[0].Digits[l - 13] ^= (U << 30);
            r[0].Digits[l - 12] ^= (U >>> 2);
        }

        // bits 409 and above of the top word
        int c0 = r[0].Digits[12] >>> 25;
        // c0 << 23 places the x^87 term, since 87 = 2*32 + 23.
        r[0].Digits[0] ^= c0;
        r[0].Digits[2] ^= (c0 << 23);
        r[0].Digits[12] = (r[0].Digits[12] & 0x01FFFFFF);

        for (int i = r[0].Length; i > 13; i--)
            r[0].Digits[i - 1] = 0;
        r[0].Length = 13;
    }


    static final void nistb571Reduce(TLInt[] r) {
        // fold words 35..18 down, using x^571 = x^10 + x^5 + x^2 + 1
        for (int l = 37; l >= 20; l--) {
            int U = r[0].Digits[l - 2];
            r[0].Digits[l - 20] ^= (U << 5) ^ (U << 7) ^ (U << 10) ^ (U << 15);
            r[0].Digits[l - 19] ^= (U >>> 27) ^ (U >>> 25) ^ (U >>> 22) ^ (U >>> 17);
        }

        // bits 571 and above of the top word
        int c0 = r[0].Digits[17] >>> 27;
        r[0].Digits[0] ^= c0 ^ (c0 << 2) ^ (c0 << 5) ^ (c0 << 10);
        r[0].Digits[17] = (r[0].Digits[17] & 0x7FFFFFF);

        for (int i = r[0].Length; i > 18; i--)
            r[0].Digits[i - 1] = 0;
        r[0].Length = 18;
    }

    public static final void fpZero(TLInt[] x, TLInt M) {
        int i = 0;
        int len = M.Length;
        x[0].Length = len;
        while (i < len) {
            x[0].Digits[i++] = (int) 0;
        }
    }

    public static final void fpOne(TLInt[] x, TLInt M) {
        int i = 0;
        int len = M.Length;
        x[0].Length = len;
        while (i < len)
            x[0].Digits[i++] = 0;
        x[0].Digits[0] = 1;
    }

    public static final void fpInt(TLInt[] x, TLInt M, int c) {
        int i = 0;
        int len = M.Length;
        x[0].Length = len;
        while (i < len)
            x[0].Digits[i++] = 0;
        x[0].Digits[0] = c;
    }

    /*
     * Unsigned comparison of the low M.Length digits: 1 if X > Y, -1 if X < Y, 0 if equal.
     */
    public static final int fpCmp(TLInt X, TLInt Y, TLInt M) {
        int i = M.Length;
        while (i-- >= 1)
            if (((Y.Digits[i]) ^ 0x80000000) > ((X.Digits[i]) ^ 0x80000000))
                return -1;
            else if (((Y.Digits[i]) ^ 0x80000000) < ((X.Digits[i]) ^ 0x80000000))
                return 1;
        // Unsigned comparison from the most significant digit down; XOR with 0x80000000 maps
        // unsigned order onto signed int order, so the first differing digit decides and equal
        // inputs return 0.
        return 0;
    }

    /* does X + Y = Z (mod M) */
    public static final void fpAdd(TLInt X, TLInt Y, TLInt M, TLInt[] Z) {
        int i = 0, j, l = M.Length, Yci = 0;
        while (i < l) {
            j = i + 1;
            /* add the low 31 bits first, then the top bits with the carry out of them */
            int lo = (Y.Digits[i] & 0x7FFFFFFF) + (X.Digits[i] & 0x7FFFFFFF) + Yci;
            Yci = (lo >>> 31) + ((Y.Digits[i] >>> 31) + (X.Digits[i] >>> 31));
            Z[0].Digits[i] = (Yci << 31) | (lo & 0x7FFFFFFF);
            // The top-bit sum is at most 3, so bit 0 becomes bit 31 of the digit and bit 1 is the
            // carry into the next digit.
            Yci = Yci >>> 1;
            if (l <= j)
                break;
            i = j;
        }
        // One conditional subtraction suffices only while X and Y are already below M, since then
        // X + Y < 2M. A final carry means the true sum exceeds 2^(32*l) and therefore M.
        if (Yci != 0 || fpCmp(Z[0], M, M) >= 0) {
            /* subtract the modulus once, with borrow */
            int bo = 0;
            for (j = 0; j < l; j++) {
                int m = M.Digits[j];
                if (bo == 0) {
                    // Borrow is tracked per digit: with no borrow in, a borrow goes out when z <
                    // m; with a borrow in, it clears only when z > m, because z == m minus 1 still
                    // wraps.
                    if ((Z[0].Digits[j] ^ 0x80000000) < (m ^ 0x80000000))
                        bo = -1;
                    Z[0].Digits[j] = Z[0].Digits[j] - m;
                } else {
                    if ((Z[0].Digits[j] ^ 0x80000000) > (m ^ 0x80000000))
                        bo = 0;
                    Z[0].Digits[j] = Z[0].Digits[j] - m - 1;
                }
            }
        }
        Z[0].Length = l;
    }

    /* does X - Y = Z (mod M) */
    public static final void fpSub(TLInt X, TLInt Y, TLInt M, TLInt[] Z) {
        int i, j, bo = 0;
        if (fpCmp(X, Y, M) >= 0) {
            /* Z = X - Y */
            i = M.Length;
            for (j = 0; j < i; j++) {
                int yj = Y.Digits[j];
                if (bo == 0) {
                    if ((X.Digits[j] ^ 0x80000000) < (yj ^ 0x80000000))
                        bo = -1;
                    Z[0].Digits[j] = X.Digits[j] - yj;
                } else {
                    if ((X.Digits[j] ^ 0x80000000) > (yj ^ 0x80000000))
                        bo = 0;
                    Z[0].Digits[j] = X.Digits[j] - yj - 1;
                }
            }
        } else {
            /*
             * Z = X + M - Y
             */
            i = M.Length;
            int cy = 0;
            for (j = 0; j < i; j++) {
                // Adds M to X on the fly and subtracts Y in the same pass. The carry out of X + M
                // and the final borrow cancel, so Z = X + M - Y fits in M.Length digits whenever
                // X, Y < M.
                int lo = cy + (X.Digits[j] & 0x7FFFFFFF) + (M.Digits[j] & 0x7FFFFFFF);
                int hi = (lo >>> 31) + (X.Digits[j] >>> 31) + (M.Digits[j] >>> 31);
                int aj = (lo & 0x7FFFFFFF) | (hi << 31);
                cy = hi >>> 1;
                int yj = Y.Digits[j];
                if (bo == 0) {
                    if ((yj ^ 0x80000000) > (aj ^ 0x80000000))
                        bo = -1;
                    Z[0].Digits[j] = aj - yj;
                } else {
                    if ((yj ^ 0x80000000) < (aj ^ 0x80000000))
                        bo = 0;
                    Z[0].Digits[j] = aj - yj - 1;
                }
            }
        }
        Z[0].Length = M.Length;
    }

    public static final boolean fpIsOne(TLInt X, TLInt M) {
        int i = 0;
        // Only digit 0 and digits 1 through M.Length-1 are checked; digits at or above M.Length
        // are ignored.
        if (X.Digits[i++] != 1)
            return false;
        else
            for (i = M.Length; i-- >= 2; )
                if ((X.Digits[i]) != 0)
                    return false;
        return true;
    }

    public static final boolean fpIsZero(TLInt X, TLInt M) {
        int i = M.Length;
        while (i-- >= 1) {
            if ((X.Digits[i]) != 0)
                return false;
        }
        return true;
    }

    public static final void fpReduce(TLInt[] Z, TLInt M, TLInt t2, TLInt t3, int nid) {
        switch (nid) {
        // These numeric ids choose the fixed-prime reductions; any other id falls back to a
        // generic division remainder in t2.
        case 24833:
            nistp192MOD(Z, M, t2, t3);
            break;
        case 24834:
            nistp224MOD(Z, M, t2, t3);
            break;
        case 24835:
            nistp256MOD(Z, M, t2, t3);
            break;
        case 24836:
            nistp384MOD(Z, M, t2, t3);
            break;
        case 24837:
            nistp521MOD(Z, M, t2, t3);
            break;
        default: {
            TLInt[] rem = {t2};
            SBMath.lModEx(Z[0], M, rem);
            SBMath.lCopy(Z, rem[0]);
        }
        }
        int l = M.Length;
        /* clear the digits up to the modulus length */
        int i = Z[0].Length;
        // The reductions can leave Length below M.Length, so the digits between them are zeroed
        // and every fp routine can read exactly M.Length digits.
        if (l >= i + 1)
            while (true) {
                Z[0].Digits[i] = 0;
                if (l <= i + 1) break;
                i = i + 1;
            }
        Z[0].Length = M.Length;
    }

    public static final void fpMul(TLInt X, TLInt Y, TLInt M, TLInt t0, TLInt t2, TLInt[] Z, int nid) {
        SBMath.lMult(X, Y, Z);
        fpReduce(Z, M, t0, t2, nid);
    }


    public static final void fpSqr(TLInt X, TLInt M, TLInt t0, TLInt t2, TLInt[] Z, int nid) {
        fpMul(X, X, M, t0, t2, Z, nid);
    }

}
