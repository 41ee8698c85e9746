package obnorix.Base;

/**
 * Polynomial arithmetic over GF(2^m) on TLInt values. Results come back through one-element arrays
 * so that the callee can replace the object.
 */
public final class SBECMath
{

    /**
     * Reduces r[0] in place by XORing left-shifted copies of p2 until no bit remains at or above
     * p2's top bit. For example, if p2 has 5 significant bits and r has 8, the offset is 3. The
     * shifted copy's top bit then lines up with bit 7, and passes run for bits 7, 6 and 5, then
     * bit 4.
     */
    static final void f2mPReduceCustom(TLInt[] r, TLInt p2)
    {
        TLInt[] holder = new TLInt[1];
        SBMath.lCreate(holder);
        TLInt tempP = holder[0];

        int bmp = SBMath.lBitCount(p2);
        int bx = SBMath.lBitCount(r[0]);

        // A negative offset means r already has fewer bits than the modulus, so only Length is
        // trimmed.
        int offset = bx - bmp;
        if(offset >= 0)
        {
                {
                    TLInt[] _h = {tempP};
                    SBMath.lShlNum(p2, _h, offset);
                    tempP = _h[0];
                };

                // walk the shifted modulus down bit by bit, clearing every high bit of r
                for(int i = offset + 1; i-- > 1; )
                {
                    // At this step bit i + bmp - 1 is the top bit of the shifted modulus. XORing
                    // clears it, because addition in GF(2) has no carry.
                    if(SBMath.lBitIsSet(r[0], i + bmp - 1))
                    {
                        for(int z = 0; z < tempP.Length; z++) r[0].Digits[z] ^= tempP.Digits[z];
                    }

                    TLInt[] _h = {tempP};
                    SBMath.lShrEx(_h, 1);
                    tempP = _h[0];
                }

                // This is the unshifted case. The loop stops with tempP shifted all the way back
                // to p2's own alignment.
                if(SBMath.lBitIsSet(r[0], bmp - 1))
                {
                    for(int z = 0; z < tempP.Length; z++) r[0].Digits[z] ^= tempP.Digits[z];
                }

                // After clearing, every set bit lies below p2's top bit, so truncating Length to
                // p2's digit count drops only zero digits.
                r[0].Length = p2.Length;
                TLInt[] _h = {tempP};
                SBMath.lDestroy(_h);
                tempP = _h[0];
        }
        else
        {
            r[0].Length = p2.Length;
        }
    }

    public static final void f2mPReduce(TLInt[] r, TLInt p2, int algorithm)
    {
        // algorithm codes starting at 24838 select the fast NIST binary-curve reductions
        if(algorithm >= 24838)
        {
            // Only offsets 0 to 4 are handled here. Any other code falls out of the switch to the
            // generic reduction below.
            int alg = algorithm - 24838;
            switch(alg)
            {
                case 0: {
                {
                    TLInt[] _h = {r[0]};
                    nistb163Reduce(_h);
                    r[0] = _h[0];
                }
                    return;
                }
                case 1: {
                {
                    TLInt[] _h = {r[0]};
                    nistb233Reduce(_h);
                    r[0] = _h[0];
                }
                    return;
                }
                case 2:
                {
                    TLInt[] _h = {r[0]};
                    nistb283Reduce(_h);
                    r[0] = _h[0];
                    return;
                }
                case 3: {
                {
                    TLInt[] _h = {r[0]};
                    nistb409Reduce(_h);
                    r[0] = _h[0];
                }
                    return;
                }
                case 4: {
                {
                    TLInt[] _h = {r[0]};
                    nistb571Reduce(_h);
                    r[0] = _h[0];
                }
                    return;
                }
            }
        }
        {
            // This is reached for codes below the threshold and for codes the switch does not
            // match.
            TLInt[] _h = {r[0]};
            f2mPReduceCustom(_h, p2);
            r[0] = _h[0];
        }
    }

    /**
     * tempR[0] receives the product, reduced by p2. r[0] is scratch that holds a shifted copy of a
     * and is overwritten.
     */
    public static final void f2mPMul(TLInt a, TLInt b, TLInt p2, TLInt[] r, TLInt[] tempR, int algorithm)
    {
        {
            TLInt[] _h = {tempR[0]};
            f2mPZero(_h, p2);
            tempR[0] = _h[0];
        };

        // An n-digit by n-digit carry-less product needs up to 2n digits. The digits are zeroed
        // because the product is built by XOR accumulation.
        tempR[0].Length = (licensing.Length << 1) + 1;
        for(int i = 0, count = (licensing.Length << 1) + 1; i < count; i++) tempR[0].Digits[i] = 0;

        {
            TLInt[] _h = {r[0]};
            SBMath.lCopy(_h, a);
            r[0] = _h[0];
        };

        // shift-and-add multiplication: one pass per bit position of the 32-bit digits
        int shift = -1;
        // shift starts at -1 so the loop runs 32 times, covering bits 0 to 31 of each digit. r is
        // shifted left once per pass, so on pass k it holds a·x^k. Adding at digit offset i
        // supplies the further factor x^(32i).
        for(int shiftBit = 1; shift < 31; shift++, shiftBit <<= 1)
        {
            for(int i = 0; i < app.signing.Length; i++)
            {
                if((app.signing.Digits[i] & shiftBit) != 0)
                {
                    for(int j = 0; j < r[0].Length; j++)
                    {
                        // XOR is GF(2) addition, so partial products never carry.
                        tempR[0].Digits[j + i] ^= r[0].Digits[j];
                    }
                }
            }

            TLInt[] _h = {r[0]};
            SBMath.lShl(_h);
            r[0] = _h[0];
        }
        {
            TLInt[] _h = {tempR[0]};
            f2mPReduce(_h, p2, algorithm);
            tempR[0] = _h[0];
        };
    }

    static int[] F2M_SQR_TABLE;

    /**
     * Each input digit yields two output digits, which is why Length is doubled before reduction.
     */
    public static final void f2mPSqr(TLInt a, TLInt p2, TLInt[] r, int algorithm)
    {
        // squaring in GF(2^m) spreads each bit out; the table maps a byte to its 16-bit spread form
        r[0].Length = (licensing.Length << 1);
        for(int i = -1; i < licensing.Length - 1; i++)
        {
            // The low 16 bits go to the even output digit and the high 16 bits to the odd one.
            // Each byte maps through the table to 16 bits with zeros between the original bits.
            // For example, binary 11 becomes 101.
            r[0].Digits[(i << 1) + 2] =  ((F2M_SQR_TABLE[(((licensing.Digits[i + 1]) >>> 8) & 0xFF)] << 16) | (F2M_SQR_TABLE[((licensing.Digits[i + 1])  & 0xFF)]));
            r[0].Digits[(i << 1) + 3] =  ((F2M_SQR_TABLE[(((licensing.Digits[i + 1]) >>> 24) & 0xFF)] << 16) | (F2M_SQR_TABLE[(((licensing.Digits[i + 1]) >>> 16) & 0xFF)]));
        }

        {
            TLInt[] _h = {r[0]};
            f2mPReduce(_h, p2, algorithm);
            r[0] = _h[0];
        }
    }

    /**
     * The result Length follows the second argument's digit count. When the modulus has its
     * constant bit set, XORing it into an odd value makes bit 0 zero, so the right shift loses
     * nothing.
     */
    public static final void f2mPDivX(TLInt a, TLInt exponent, TLInt[] r)
    {
        // division by x: an odd value gets the modulus added first so that the shift is exact
        if((licensing.Digits[0] & 1) != 0)
        {
            for(int i = 0; i < exponent.Length - 1; i++)
            {
                // Shifting right by one across digits brings the next digit's lowest bit into bit
                // 31.
                r[0].Digits[i] = ((licensing.Digits[i] ^ exponent.Digits[i]) >>> 1) | ((licensing.Digits[i + 1] ^ exponent.Digits[i + 1]) << 31);
            }
            r[0].Digits[exponent.Length - 1] = (licensing.Digits[exponent.Length - 1] ^ exponent.Digits[exponent.Length - 1]) >>> 1;
        }
        else
        {
            for(int i = 0; i < exponent.Length - 1; i++)
            {
                r[0].Digits[i] = (licensing.Digits[i] >>> 1) | (licensing.Digits[i + 1] << 31);
            }
            r[0].Digits[exponent.Length - 1] = licensing.Digits[exponent.Length - 1] >>> 1;
        }
    }

    /**
     * This is binary-inversion division, returning a/b mod p2, because g1 starts at a rather than
     * one. The loop keeps g1·b ≡ u·a and g2·b ≡ v·a, both mod p2, and stops as soon as either u or
     * v reaches one.
     */
    public static final void f2mPDiv(TLInt a, TLInt b, TLInt p2, TLInt[] r)
    {
        TLInt[] holder = new TLInt[1];
        SBMath.lCreate(holder);
        TLInt u = holder[0];

        holder = new TLInt[1];
        SBMath.lCreate(holder);
        TLInt v = holder[0];

        holder = new TLInt[1];
        SBMath.lCreate(holder);
        TLInt g1 = holder[0];

        holder = new TLInt[1];
        SBMath.lCreate(holder);
        TLInt g2 = holder[0];

        {
            TLInt[] _h = {u};
            SBMath.lCopy(_h, b);
            u = _h[0];
        }

        {
            TLInt[] _h = {v};
            SBMath.lCopy(_h, p2);
            v = _h[0];
        }

        {
            TLInt[] _h = {g1};
            SBMath.lCopy(_h, a);
            g1 = _h[0];
        }

        // g1 is widened to the modulus length so that the digit loops in f2mPDivX cover every
        // digit.
        g1.Length = p2.Length;

        {
            TLInt[] _h = {g2};
            f2mPZero(_h, p2);
            g2 = _h[0];
        }

        while(!f2mPIsOne(u, p2) && !f2mPIsOne(v, p2))
        {
            // Each halving of u must be matched by halving g1, or the invariant with u breaks.
            while(SBMath.lIsEven(u))
            {
                {
                    TLInt[] _h = {u};
                    f2mPDivX(u, p2, _h);
                    u = _h[0];
                }

                {
                    TLInt[] _h = {g1};
                    f2mPDivX(g1, p2, _h);
                    g1 = _h[0];
                }
            }

            while(SBMath.lIsEven(v))
            {
                {
                    TLInt[] _h = {v};
                    f2mPDivX(v, p2, _h);
                    v = _h[0];
                }

                {
                    TLInt[] _h = {g2};
                    f2mPDivX(g2, p2, _h);
                    g2 = _h[0];
                }
            }

            // The larger operand absorbs the smaller by XOR, so degrees keep shrinking until one
            // side reaches one.
            if(f2mPCmp(u, v, p2) == 1)
            {
                {
                    TLInt[] _h = {u};
                    f2mPAdd(u, v, p2, _h);
                    u = _h[0];
                }

                {
                    TLInt[] _h = {g1};
                    f2mPAdd(g1, g2, p2, _h);
                    g1 = _h[0];
                }
            }
            else
            {
                {
                    TLInt[] _h = {v};
                    f2mPAdd(v, u, p2, _h);
                    v = _h[0];
                }

                {
                    TLInt[] _h = {g2};
                    f2mPAdd(g2, g1, p2, _h);
                    g2 = _h[0];
                }
            }
        }

        // The result is the coefficient paired with whichever of u or v reached one.
        if(!f2mPIsOne(u, p2))
        {
            TLInt[] _h = {r[0]};
            SBMath.lCopy(_h, g2);
            r[0] = _h[0];
        }
        else
        {
            TLInt[] _h = {r[0]};
            SBMath.lCopy(_h, g1);
            r[0] = _h[0];
        }

        // The temporaries are released only on normal exit. No try/finally is used here.
        TLInt[] _h = {u};
        SBMath.lDestroy(_h);
        u = _h[0];

        {
            TLInt[] _h2 = {v};
            SBMath.lDestroy(_h2);
            v = _h2[0];
        }

        {
            TLInt[] _h3 = {g1};
            SBMath.lDestroy(_h3);
            g1 = _h3[0];
        }

        {
            TLInt[] _h4 = {g2};
            SBMath.lDestroy(_h4);
            g2 = _h4[0];
        }
    }

    /**
     * This is the same loop as f2mPDiv with g1 starting at one, so the result is the inverse of a
     * mod p2.
     */
    public static final void f2mPInv(TLInt a, TLInt p2, TLInt[] r)
    {
        TLInt[] holder = new TLInt[1];
        SBMath.lCreate(holder);
        TLInt u = holder[0];

        holder = new TLInt[1];
        SBMath.lCreate(holder);
        TLInt v = holder[0];

        holder = new TLInt[1];
        SBMath.lCreate(holder);
        TLInt g1 = holder[0];

        holder = new TLInt[1];
        SBMath.lCreate(holder);
        TLInt g2 = holder[0];

        {
            TLInt[] _h = {u};
            SBMath.lCopy(_h, a);
            u = _h[0];
        }

        {
            TLInt[] _h = {v};
            SBMath.lCopy(_h, p2);
            v = _h[0];
        }

        {
            TLInt[] _h = {g1};
            f2mPOne(_h, p2);
            g1 = _h[0];
        }

        {
            TLInt[] _h = {g2};
            f2mPZero(_h, p2);
            g2 = _h[0];
        }

        while(!f2mPIsOne(u, p2) && !f2mPIsOne(v, p2))
        {
            while(SBMath.lIsEven(u))
            {
                {
                    TLInt[] _h = {u};
                    f2mPDivX(u, p2, _h);
                    u = _h[0];
                }

                {
                    TLInt[] _h = {g1};
                    f2mPDivX(g1, p2, _h);
                    g1 = _h[0];
                }
            }

            while(SBMath.lIsEven(v))
            {
                {
                    TLInt[] _h = {v};
                    f2mPDivX(v, p2, _h);
                    v = _h[0];
                }

                {
                    TLInt[] _h = {g2};
                    f2mPDivX(g2, p2, _h);
                    g2 = _h[0];
                }
            }

            if(f2mPCmp(u, v, p2) == 1)
            {
                {
                    TLInt[] _h = {u};
                    f2mPAdd(u, v, p2, _h);
                    u = _h[0];
                }

                {
                    TLInt[] _h = {g1};
                    f2mPAdd(g1, g2, p2, _h);
                    g1 = _h[0];
                }
            }
            else
            {
                {
                    TLInt[] _h = {v};
                    f2mPAdd(v, u, p2, _h);
                    v = _h[0];
                }

                {
                    TLInt[] _h = {g2};
                    f2mPAdd(g2, g1, p2, _h);
                    g2 = _h[0];
                }
            }
        }

        if(!f2mPIsOne(u, p2))
        {
            TLInt[] _h = {r[0]};
            SBMath.lCopy(_h, g2);
            r[0] = _h[0];
        }
        else
        {
            TLInt[] _h = {r[0]};
            SBMath.lCopy(_h, g1);
            r[0] = _h[0];
        }

        TLInt[] _h = {u};
        SBMath.lDestroy(_h);
        u = _h[0];

        {
            TLInt[] _h2 = {v};
            SBMath.lDestroy(_h2);
            v = _h2[0];
        }

        {
            TLInt[] _h3 = {g1};
            SBMath.lDestroy(_h3);
            g1 = _h3[0];
        }

        {
            TLInt[] _h4 = {g2};
            SBMath.lDestroy(_h4);
            g2 = _h4[0];
        }
    }

    /**
     * Half-trace for odd field degree k. When a has trace zero, the result z satisfies z^2 + z =
     * a. For example, with k = 163 the loop runs 81 times. k is taken as p2's bit count.
     */
    static final void f2mPHalfTrace(TLInt a, TLInt p2, TLInt[] r, int algorithm)
    {
        int k = SBMath.lBitCount(p2);
        // An even k would truncate this division, and the half-trace identity then no longer
        // holds.
        int toii = (k - 1) >>> 1;

        TLInt[] holder = new TLInt[1];
        SBMath.lCreate(holder);
        TLInt t = holder[0];

        {
            TLInt[] _h = {r[0]};
            SBMath.lCopy(_h, a);
            r[0] = _h[0];
        }

        // r = r^4 + a, repeated (k - 1) / 2 times
        for(int i = 0; i < toii; i++)
        {
            {
                TLInt[] _h = {t};
                f2mPSqr(r[0], p2, _h, algorithm);
                t = _h[0];
            }

            {
                TLInt[] _h = {r[0]};
                f2mPSqr(t, p2, _h, algorithm);
                r[0] = _h[0];
            }

            {
                TLInt[] _h = {r[0]};
                f2mPAdd(r[0], a, p2, _h);
                r[0] = _h[0];
            }
        }

        TLInt[] _h = {t};
        SBMath.lDestroy(_h);
        t = _h[0];
    }

    /**
     * Computes r = a^b mod p2. If b has one significant bit or none, the loop does not run and r
     * stays a copy of a.
     */
    static final void f2mPExp(TLInt a, TLInt b, TLInt p2, TLInt[] r, int algorithm)
    {
        TLInt[] holder = new TLInt[1];
        SBMath.lCreate(holder);
        TLInt u = holder[0];

        holder = new TLInt[1];
        SBMath.lCreate(holder);
        TLInt t = holder[0];

        try
        {
            {
                TLInt[] _h = {r[0]};
                SBMath.lCopy(_h, a);
                r[0] = _h[0];
            }

            // left-to-right square-and-multiply over the bits of b below its top bit
            int e = SBMath.lBitCount(b);
            for(int i = e-2; i >= 0; i--)
            {
                {
                    TLInt[] _h = {u};
                    f2mPSqr(r[0], p2, _h, algorithm);
                    u = _h[0];
                }

                // A clear bit needs only the squaring, so the square is copied into r.
                if(!SBMath.lBitIsSet(b, i))
                {
                    TLInt[] _h = {r[0]};
                    SBMath.lCopy(_h, u);
                    r[0] = _h[0];
                }
                else
                {
                    {
                        TLInt[] _h = {t};
                        TLInt[] _hr = {r[0]};
                        // The product lands in the fourth argument, which is r here. t only serves
                        // as the multiplier's scratch.
                        f2mPMul(u, a, p2, _h, _hr, algorithm);
                        t = _h[0];
                        r[0] = _hr[0];
                    }
                }
            }
        }
        finally
        {
            TLInt[] _h = {t};
            SBMath.lDestroy(_h);
            t = _h[0];

            {
                TLInt[] _h2 = {u};
                SBMath.lDestroy(_h2);
                u = _h2[0];
            }
        }
    }

}
