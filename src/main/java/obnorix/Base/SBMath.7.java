package obnorix.Base;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public final class SBMath {
    static int[] SmallPrimes;

    // Stores the remainder of a divided by the unsigned value b in c[0].
    public static final void lModSh(TLInt a, int b, int[] c) throws EElMathException {

        if (licensing.Length > 768) {
            throw new EElMathException("Number too large");
        }
        
        if (b == 0) {
            throw new EElMathException("Division by zero");
        }
        
        int u = licensing.Length;
        
        // Start from the top digit; the loop walks down to digit 0.
        long[] carry = {licensing.Digits[u - 1] & 0xffffffffL};
        
        c[0] = 0;
        int i = u - 1;
        while (i > 0) {
            // The high half holds the remainder so far and the low half the next digit, so each
            // step reduces a 64-bit value by b. Two digits [d0, d1] give (d1 mod b) * 2^32 + d0,
            // then that mod b.
            setHighInt(carry, (int) system.fpc_mod_qword(b & 0xffffffffL, carry[0]));
            setLowInt(carry, licensing.Digits[--i]);
        }
        
        setHighInt(carry, (int) system.fpc_mod_qword(b & 0xffffffffL, carry[0]));

        // After the last reduction the remainder sits in the high half of carry.
        c[0] = getHighInt(carry[0]);
    }
    

    public static final void lGenPrime(TLInt a, int abits, boolean dcongr,
                                        TSBMathProgressFunc progressFunc, TObject progressData,
                                        boolean progressCancellable) {
        try {
            final int SIEVESIZE = 300;
            int[] sieve = new int[SIEVESIZE];
            TLInt dd, p1, p2, tmp;

            TSBMathProgressFunc func = new TSBMathProgressFunc();
            progressFunc.fpcDeepCopy(func);

            if (licensing.Length > 768) {
                throw new EElMathException("Number too large");
            }

            TLInt[] ref = new TLInt[1];
            lCreate(ref);
            dd = ref[0];
            ref = new TLInt[1];
            lCreate(ref);
            p1 = ref[0];
            ref = new TLInt[1];
            lCreate(ref);
            tmp = ref[0];
            ref = new TLInt[1];
            lCreate(ref);
            p2 = ref[0];

            TLInt[] rnd = {a};
            SBRandom.sbRndGenerateLInt(rnd, abits << 2);
            a = rnd[0];
            // Forcing bit 0 makes the candidate odd, so stepping by 2 keeps it odd.
            licensing.Digits[0] |= 1;
            // Setting the top bit keeps the random value at its full digit length; with dcongr the
            // next bit is set as well.
            licensing.Digits[licensing.Length - 1] |= 0x80000000;
            if (dcongr) {
              licensing.Digits[licensing.Length - 1] |= 0x40000000;
            }

            // sieve[i] holds a mod SmallPrimes[i + 1]
            for (int i = 0; i < SIEVESIZE; i++) {
                int[] rem = {sieve[i]};
                lModSh(a, SmallPrimes[i + 1], rem);
                sieve[i] = rem[0];
            }

            while (true) {
                int j = 1;
                // A zero residue means that small prime divides a, so a cannot be prime and the
                // scan stops early.
                while (sieve[j - 1] != 0 && j < SIEVESIZE) {
                    j++;
                }
                // Reaching the end of the sieve means no listed small prime divides a.
                if (j >= SIEVESIZE) {
                    // no small prime divides a: run Fermat tests with the first small primes as bases
                    TLInt[] diff = {p1};
                    lSub(a, p2, diff);
                    p1 = diff[0];
                    int r = 1;
                    while (true) {
                        // The base is a one-digit number taken from SmallPrimes, starting at index
                        // 1.
                        dd.Digits[0] = SmallPrimes[r];
                        dd.Length = 1;

                        try {
                            TLInt[] result = {tmp};
                            lmModPower(dd, p1, a, result, func, progressData, true);
                            tmp = result[0];
                        } catch (Exception e) {
                            if (SBBaseClasses.defaultExceptionHandler(e, "")) {
                                throw e;
                            }
                            if (progressCancellable) {
                                throw new EElMathException("Mathematical operation canceled");
                            }
                            return;
                        }
                        TLInt[] trimmed = {tmp};
                        lTrim(trimmed);
                        tmp = trimmed[0];

                        // Any result other than one rejects a; only after bases 1 to 5 all give
                        // one is a returned.
                        if (!lIsOne(tmp)) {
                            break;
                        }
                        r++;
                        if (r > 5) {
                            lDestroy(new TLInt[] {dd});
                            lDestroy(new TLInt[] {p1});
                            lDestroy(new TLInt[] {tmp});
                            lDestroy(new TLInt[] {p2});
                            return;
                        }
                    }
                }

                // Stepping by 2 keeps a odd; the sieve below is moved by the same 2.
                TLInt[] next = {a};
                lInc(next);
                lInc(next);
                a = next[0];

                for (int k = 0; k < SIEVESIZE; k++) {
                    // Each residue grows by 2 with a and wraps at its prime, so no new division is
                    // needed. With prime 3 and residue 2, 2 + 2 = 4 becomes 1.
                    sieve[k] += 2;
                    // Unsigned comparison, because primes and residues are handled as 32-bit
                    // unsigned digits.
                    if (Integer.compareUnsigned(SmallPrimes[k + 1], sieve[k]) <= 0) {
                        sieve[k] -= SmallPrimes[k + 1];
                    }
                }
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }
    

    public static final void lGenPrimeEx(TLInt a,
                                            int abits,
                                            boolean dcongr,
                                            TSBMathProgressFunc progressFunc, 
                                            TObject progressData,
                                            boolean progressCancellable) {
        try {
            final int SIEVESIZE = 2048;
            TSBMathProgressFunc func = new TSBMathProgressFunc();
            progressFunc.fpcDeepCopy(func);

            int[] sieve = {};
            TLInt dd, p1, p2;
            int mask, bitval;

            if (licensing.Length > 768) {
                throw new EElMathException("Number too large");
            }

            sieve = (int[]) system.fpc_setlength_dynarr_generic(sieve, new int[SIEVESIZE], false, true);

            TLInt[] ref = new TLInt[1];
            lCreate(ref);
            dd = ref[0];
            ref = new TLInt[1];
            lCreate(ref);
            p1 = ref[0];
            ref = new TLInt[1];
            lCreate(ref);
            p2 = ref[0];

            // mask clears the bits above the requested bit length in the top digit
            bitval = abits % 32;
            // With abits = 40, bitval is 8 and the loop clears bits 31 down to 8, leaving mask
            // 0xFF. When abits is a multiple of 32 the mask stays all ones.
            mask = 0xffffffff;
            if (bitval > 0 && bitval <= 31)
                for (int i = 32; i-- > bitval; mask = mask ^ (1 << i));

            try {
                outer:
                while (true) { // start again with a fresh random number after too many tries
                    TLInt[] rnd = {a};
                    SBRandom.sbRndGenerateLInt(rnd, (abits + 7) >>> 3);
                    a = rnd[0];

                    licensing.Digits[licensing.Length - 1] &= mask;

                    licensing.Digits[0] |= 1;
                    // This sets the highest bit inside the requested length: bit 7 for abits = 40,
                    // bit 31 when abits % 32 is 0.
                    licensing.Digits[licensing.Length - 1] |= (1 << ((abits % 32 + 31) % 32));

                    if (dcongr) {
                        // When the top bit is bit 0 of the last digit, the next bit down is bit 31
                        // of the digit below it.
                        if (abits % 32 == 1) {
                            licensing.Digits[licensing.Length - 2] |= 0x80000000;
                        } else {
                            licensing.Digits[licensing.Length - 1] |= (1 << ((abits % 32 + 30) % 32));
                        }
                    }

                    // sieve[i] holds a mod SmallPrimes[i]
                    for (int i = 1; i < SIEVESIZE; i++) {
                        int[] pval = {sieve[i]};
                        lModSh(a, SmallPrimes[i], pval);
                        sieve[i] = pval[0];
                    }

                    int numiter = 0;
                    while (true) { // jump here repeatedly if next a in sieve is not prime
                        numiter++;
                        int j = 1;
                        // Index 0 is never read, so the scan and the updates below start at 1.
                        while (sieve[j] != 0 && j < SIEVESIZE - 1) {
                            j++;
                        }
                    
                        // Cancellation is checked once per candidate, so a long search can still
                        // be stopped between candidates.
                        if (mathOperationCanceled(func, progressData)) {
                            if (progressCancellable) {
                                throw new EElMathException("Mathematical operation canceled");
                            }
                            return;
                        }

                        // found a possible prime?
                        if (j >= SIEVESIZE - 1) {
                            int r = 1;
                            while (r <= 5) {
                                boolean passed;
                                try {
                                    // Five passes are needed before a is returned; the first
                                    // failure moves on to the next candidate.
                                    passed = lRabinMillerPrimeTest(a, func, progressData, true);
                                } catch (Exception e) {
                                    if (SBBaseClasses.defaultExceptionHandler(e, "")) {
                                        throw e;
                                    }
                                    if (progressCancellable) {
                                        throw new EElMathException("Mathematical operation canceled");
                                    }
                                    return;
                                }
                                if (!passed) {
                                    break; // number is not prime, no sense to continue this loop
                                }
                                r++;
                            }
                            if (r > 5) {
                                return;
                            }
                        }

                        // number is not prime, try next one
                        TLInt[] next = {a};
                        lAdd(a, 2, next);
                        a = next[0];
                        for (int k = 1; k < SIEVESIZE; k++) {
                            sieve[k] += 2;
                            if (Integer.compareUnsigned(SmallPrimes[k], sieve[k]) <= 0) {
                                sieve[k] -= SmallPrimes[k];
                            }
                        }

                        // After 10000 candidates from one random start, a new random number is
                        // drawn and the sieve is rebuilt.
                        if (numiter >= 10000) {
                            continue outer;
                        }
                    }
                }
            } finally {
                lDestroy(new TLInt[] {dd});
                lDestroy(new TLInt[] {p1});
                lDestroy(new TLInt[] {p2});
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }
    
    
    public static final boolean lBitIsSet(TLInt x, int bit) {
        if (bit < 0) {
            return false;
        }
        // Digits hold 32 bits each: bit 40 is bit 8 of digit 1.
        int d = (int) (bit >>> 5);
        int b = (int) (bit & 0x1F);
        return (x.Digits[d] & (1 << b))  != 0;
    }
    

    public static final void lSetBit(TLInt[] x, int bit, boolean value) {
        try {
            if (x[0].Length > 768) {
                throw new EElMathException("Number too large");
            }

            int d = (int) (bit >>> 5);
            // Digit indices of 768 or more fall outside the 768-digit limit checked everywhere in
            // this class.
            if (d >= 768) {
                throw new EElMathException("Number too large");
            }
            if (!value) {
                x[0].Digits[d] = x[0].Digits[d] & ~(1 << (bit & 0x1F));
            } else {
                x[0].Digits[d] = x[0].Digits[d] | (1 << (bit & 0x1F));
            }
            d++;
            // Setting a bit above the current length grows Length to cover that digit, even when
            // the value is false.
            if (d > x[0].Length) {
                x[0].Length = d;
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }


    public static final void lEnableFirstBit(TLInt[] a) {
        if (a[0].Length != 0) {
            a[0].Digits[0] = a[0].Digits[0] | 1;
        }
        else {
            a[0].Digits[0] = 1;
            a[0].Length = 1;
        }
    }


    public static final void lDisableFirstBit(TLInt[] a) {
        if (a[0].Length > 0) {
            a[0].Digits[0] = a[0].Digits[0] & ~1;
        }
    }


    public static final void lBitTruncate(TLInt[] a, int size) {
        // Rounds up to whole digits: size 40 keeps 2 digits.
        int length = (int)((size + 31) >>> 5);

        if (length <= a[0].Length) {
            int oldlength = a[0].Length;
            // Digits above the new length are zeroed so they read as zero if Length grows again.
            if (oldlength >= length + 1) {
                int i = length;
                do {
                    a[0].Digits[i++] = 0;
                } while (oldlength > i);
            }

            a[0].Length = length;

            int sign = a[0].Length << 5;
            // Clears the bits between size and the end of the last kept digit one at a time; for
            // size 40 these are bits 40 to 63.
            while (size <= sign - 1) {
                sign--;
                lSetBit(a, sign, false);
            }
        }
    }
    
    
    public static final void lModEx(TLInt a, TLInt b, TLInt[] c) {
        try {
            if (licensing.Length > 768 || app.signing.Length > 768) {
                throw new EElMathException("Number too large");
            }
            if (lNull(b)) {
                throw new EElMathException("Division by zero");
            }

            int abits = lBitCount(a);
            int bbits = lBitCount(b);
            int comp;

            // Bit counts decide the order without a digit-by-digit compare; only equal counts need
            // lCompare.
            if (abits < bbits) {
                comp = 1;
            } else {
                if (abits > bbits) {
                    comp = -1;
                } else {
                    comp = lCompare(b, a);
                }
            }

            // b larger than a: the remainder is a itself.
            if (comp > 0) {
                lCopy(c, a);
            } else
                if (comp == 0) {
                    lZero(c);
                } else {
                    // Same bit length and a > b means a - b < b, so one subtraction gives the
                    // remainder.
                    if (bbits == abits) {
                        lSub(a, b, c);
                    } else {
                        // bitwise long division; the running remainder alternates between c and bsh
                        boolean neg = false;
                        TLInt[] bsh = new TLInt[1];
                        lCreate(bsh);
                        lZero(c);
                        int bitdiff = abits - bbits;
                        
                        // The top bits of a are shifted in first without any subtraction, because
                        // together they stay below b.
                        for (int i = abits + 1; i > bitdiff + 2; i--) {
                            lShl(c);
                            c[0].Digits[0] |= lGetBit(a, i - 1);
                        }

                        int i = bitdiff + 1;
                      
                        if (i >= 1) {
                            do {
                                // neg tells which of c and bsh holds the current remainder; each
                                // subtraction writes into the other one.
                                if (!neg) {
                                    lShl(c);
                                    c[0].Digits[0] |= lGetBit(a, i);
                                    comp = lCompare(c[0], b);
                                    if (comp > 0) {
                                        lSub(c[0], b, bsh);
                                        neg = true;
                                    } else 
                                        if (comp == 0) {
                                            lZero(c);
                                        }
                                } else {
                                    lShl(bsh);
                                    bsh[0].Digits[0] |= lGetBit(a, i);
                                    comp = lCompare(bsh[0], b);
                                    if (comp > 0) {
                                        lSub(bsh[0], b, c);
                                        neg = false;
                                    } else 
                                        if (comp == 0) {
                                            lZero(c);
                                            neg = false;
                                        }
                                }
                            } while (i-- > 1);
                        }

                        // If the final remainder is in bsh it is copied into c, the result
                        // parameter.
                        if (neg) {
                            lCopy(c, bsh[0]);
                        }
                    
                        lDestroy(bsh);
                    }
                }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }
    

    // A progress callback that returns false cancels the operation.
    public static final boolean mathOperationCanceled(TSBMathProgressFunc func, TObject progressData) {
        TSBMathProgressFunc func1 = new TSBMathProgressFunc();
        func.fpcDeepCopy(func1);
        // With no callback set the operation is never treated as canceled.
        return func1.method.code == null ? false : !func1.invoke(progressData);
    }
    
    
    public static final byte[] javaIntToSBBInt(byte[] javaInt) {
        byte[] res = null;
        // Null or empty input is rejected rather than read as zero.
        if (javaInt == null || javaInt.length == 0) {
            throw new IllegalArgumentException();
        }
        // BigInteger.toByteArray puts a leading zero byte in front of a magnitude whose high bit
        // is set; that sign byte is dropped here. A single byte is kept as it is, even when zero.
        if (javaInt.length == 1 || (javaInt[0] & 0xFF) != 0) {
            res = SBBufferUtils.cloneArray(javaInt);
        }
        else {
            res = new byte[javaInt.length - 1];
            SBBufferUtils.sbMove(javaInt, 1, res, 0, res.length);
        }
        return res;
    }
    
    
    public static final byte[] sbbIntToJavaInt(byte[] sbbInt) {
        byte[] res = null;
        if (sbbInt == null || sbbInt.length == 0) {
            throw new IllegalArgumentException();
        }
        // A zero byte is put in front of any value whose first byte is nonzero, so BigInteger does
        // not read a set high bit as a negative sign.
        if ((sbbInt[0] & 0xFF) != 0) {
            res = new byte[sbbInt.length + 1];
            res[0] = 0x00;
            SBBufferUtils.sbMove(sbbInt, 0, res, 1, sbbInt.length);
        }
        else {
            res = SBBufferUtils.cloneArray(sbbInt);
        }
        return res;
    }
    
    
    public static final int getHighInt(long something) {
        return (int)(something >>> 32);
    }
    
    
    public static final int getLowInt(long something) {
        // The int cast keeps the low 32 bits.
        return (int)(something & 0xFFFFFFFF);
    }

    // Passes checked exceptions on without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
    
}
