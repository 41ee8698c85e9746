package obnorix.Base;
import org.freepascal.rtl.system;

public final class SBMath
{
    /**
     * Per-nibble symbol table: each input byte becomes two characters, the high nibble first, then
     * the low nibble.
     */
    static byte[] HexSyms;
    
	/**
	 * Converts the whole of algNames to a number. A null array counts as length zero.
	 */
	public final static void pointerToLInt(TLInt[] a, byte[] algNames)
	{
        int len = algNames != null ? algNames.length : 0;

        TLInt[] numRef = new TLInt[1];
        numRef[0] = a[0];
        SBMath.pointerToLInt(numRef, algNames, 0, len);
        a[0] = numRef[0];
	}
    
	/**
	 * Reads MaxSize big-endian bytes into a newly created number in a[0]. The caller's a[0]
	 * reference is replaced, not reused.
	 */
	public final static void pointerToLInt(TLInt[] a, byte[] algNames, int MaxSize)
	{
        try
        {
            char[] HexSrc = new char[0];

            // The digit count is MaxSize / 4, rounded down, and is at most 768. For example,
            // MaxSize 3072 gives 768 digits, and 3076 is rejected.
            int tmpSize = MaxSize >>> 2;
            if (tmpSize > 768)
                throw new EElMathException("Number too large");
            
            TLInt[] createRef = new TLInt[1];
            SBMath.lCreate(createRef);
            a[0] = createRef[0];
            // This Length is provisional; lInit sets the digits from the hex text built below.
            a[0].Length = tmpSize;

            // skip leading zero bytes
            int I = 0;
            // Leading zero bytes are dropped, so an all-zero input produces empty hex text.
            while (MaxSize > I)
            {
                if ((algNames[I] & 0xff) != 0)
                    break;
                I = I + 1;
            }

            // The hex text holds two characters per remaining byte. For example, bytes 00 00 1A 2B
            // leave two bytes and four characters.
            HexSrc = (char[])system.fpc_setlength_dynarr_generic(HexSrc, new char[MaxSize - I << 1], false, true);

            int Start = I;
            while (MaxSize > I)
            {
                // C is the character position of byte I, counted from the first non-zero byte.
                int C = I - Start << 1;
                HexSrc[C] = (char)(HexSyms[(algNames[I] & 0xFF) >>> 4] & 0xFF);
                HexSrc[C + 1] = (char)(HexSyms[algNames[I] & 0xF] & 0xFF);
                I = I + 1;
            }
            
            TLInt[] initRef = new TLInt[1];
            initRef[0] = a[0];
            SBMath.lInit(initRef, new String(HexSrc));
            a[0] = initRef[0];
        }
        catch (Throwable e)
        {
            throw rethrow$(e);
        }

	}
    
    /**
     * Copies the algNamesLen bytes starting at algNamesOffset into a fresh buffer, then converts
     * exactly that many bytes.
     */
    public final static void pointerToLInt(TLInt[] a, byte[] algNames, int algNamesOffset, 
    	int algNamesLen)
	{
        byte[] P = new byte[0];

        P = (byte[])system.fpc_setlength_dynarr_generic(P, new byte[algNamesLen], false, true);

        SBBufferUtils.sbMove(algNames, algNamesOffset, P, 0, algNamesLen);
        
        int len = P != null ? P.length : 0;

        TLInt[] numRef = new TLInt[1];
        numRef[0] = a[0];
        SBMath.pointerToLInt(numRef, P, len);
        a[0] = numRef[0];
	}
    
	/**
	 * Writes the minimal big-endian form of a, with no leading zero bytes, into target[0]. On
	 * entry size[0] is the capacity of target[0]; on return it is the number of bytes written. A
	 * value whose bytes are all zero writes nothing and sets size[0] to 0.
	 */
	public final static void lIntToPointerTrunc(TLInt a, byte[][] target, int[] size)
	{
        try
        {
            byte[] tmp = new byte[0];

            int[] sizeArr = new int[1];
            // The buffer holds 4 bytes per digit. For example, 3 digits give 12 bytes before the
            // leading zeros are trimmed.
            byte[] sized = new byte[SBMath.lLength(a) << 2];
            sizeArr[0] = sized.length;
            int[] S = sizeArr;

            tmp = (byte[])system.fpc_setlength_dynarr_generic(tmp, sized, false, true);
            
            byte[][] tmpRef = new byte[1][];
            system.fpc_initialize_array_dynarr(tmpRef, 0);
            tmpRef[0] = tmp;
            SBMath.lIntToPointer(a, tmpRef, S);
            tmp = tmpRef[0];

            // skip leading zero bytes
            int i = 0;
            while (i < S[0] && (tmp[i] & 0xFF) == 0)
                i = i + 1;

            if (S[0] <= i)
                size[0] = 0;
            else
            {
                // Throws instead of truncating when the trimmed value does not fit the caller's
                // capacity.
                if ((S[0] - i) > size[0])
                    throw new EElMathException("Output buffer too small");
                size[0] = S[0] - i;

                SBBufferUtils.sbMove(tmp, i, target[0], 0, S[0] - i);
            }
        }
        catch (Throwable e)
        {
            throw rethrow$(e);
        }
        
	}
    
    /**
     * Replaces target[0] with a new buffer of exactly 4 * Length bytes. Leading zero bytes are
     * kept.
     */
    public final static void lIntToPointer(TLInt a, byte[][] target)
    {
        byte[][] targetRef = new byte[1][];
        targetRef[0] = target[0];
        targetRef[0] = (byte[])system.fpc_setlength_dynarr_generic(targetRef[0], new byte[licensing.Length << 2], false, true);
        target[0] = targetRef[0];

        // write digits big-endian, most significant digit first
        int trgPtr = 0;
        // The highest digit is written first, each one as four bytes, most significant byte first.
        // For example, a digit 0x01020304 becomes the bytes 01 02 03 04.
        int i = licensing.Length;
        if (i >= 1)
        {
            do
            {
                i = i - 1;
                target[0][trgPtr] = (byte)((licensing.Digits[i] >>> 24) & 0xFF);
                target[0][trgPtr + 1] = (byte)((licensing.Digits[i] >>> 16) & 0xFF);
                target[0][trgPtr + 2] = (byte)((licensing.Digits[i] >>> 8) & 0xFF);
                target[0][trgPtr + 3] = (byte)(licensing.Digits[i]&0xFF);
                trgPtr = trgPtr + 4;
            }
            while (!(i <= 0));
        }

    }
    
    /**
     * Like the two-argument form, and also reports the buffer length in size[0].
     */
    public final static void lIntToPointer(TLInt a, byte[][] target, int[] size)
    {
        byte[][] targetRef = new byte[1][];
        system.fpc_initialize_array_dynarr(targetRef, 0);
        targetRef[0] = target[0];
        SBMath.lIntToPointer(a, targetRef);
        target[0] = targetRef[0];
        size[0] = (target[0] != null ? (int)target[0].length : 0);

    }
    
    /**
     * Copies the 4 * Length byte form into target[0] at trgOffset when size[0] is large enough.
     * Otherwise nothing is copied and false is returned. In both cases size[0] ends up holding the
     * required length.
     */
    public final static boolean lIntToPointer(TLInt a, byte[][] target, int trgOffset, int[] size)
    {
        int[] sizeArr = new int[1];
        sizeArr[0] = size[0];
        int[] S = sizeArr;

        boolean Result = true;
        byte[] tmp = SBUtils.emptyArray();

        byte[][] tmpRef = new byte[1][];
        system.fpc_initialize_array_dynarr(tmpRef, 0);
        tmpRef[0] = tmp;
        SBMath.lIntToPointer(a, tmpRef);
        tmp = tmpRef[0];
        if ((tmp != null ? (int)tmp.length : 0) <= S[0])
        {
            size[0] = (tmp != null ? (int)tmp.length : 0);
            SBBufferUtils.sbMove(tmp, 0, target[0], trgOffset, size[0]);
        }
        else
        {
            size[0] = (tmp != null ? (int)tmp.length : 0);
            Result = false;
        }

        return Result;
    }
    
    /**
     * Hex text of the 4 * Length byte form. Leading zero bytes are not stripped.
     */
    public final static String lIntToHex(TLInt a)
	{
        String Result = null;

        byte[] tmp = new byte[0];

        int[] sizeArr = new int[1];
        byte[] sized = new byte[SBMath.lLength(a) << 2];
        sizeArr[0] = sized.length;
        int[] S = sizeArr;

        tmp = (byte[])system.fpc_setlength_dynarr_generic(tmp, sized, false, true);
        
        byte[][] tmpRef = new byte[1][];
        system.fpc_initialize_array_dynarr(tmpRef, 0);
        tmpRef[0] = tmp;
        SBMath.lIntToPointer(a, tmpRef, S);
        tmp = tmpRef[0];

        Result = SBBufferUtils.binaryToString(tmp, 0, S[0]);

        byte[][] releaseRef = new byte[1][];
        system.fpc_initialize_array_dynarr(releaseRef, 0);
        releaseRef[0] = tmp;
        // Releases the scratch buffer after its text has been produced.
        SBUtils.releaseArray(releaseRef);
        tmp = releaseRef[0];

        return Result;
	}
    
    /**
     * Replaces the upper 32 bits of a[0] and keeps the lower 32. For example, with a[0] =
     * 0x0000000011112222 and value 5, the result is 0x0000000511112222.
     */
    public final static void setHighInt(long[] a, int value)
    {
        {
            a[0] = (a[0] & 4294967295L) | ((value & 4294967295L) << 32);
        }
    }
    
    /**
     * Replaces the lower 32 bits of a[0] and keeps the upper 32. Masking value with 0xFFFFFFFF
     * stops a negative int from sign-extending into the high half.
     */
    public final static void setLowInt(long[] a, int value)
    {
        {
            a[0] = (a[0] & -4294967296L) | (value & 4294967295L);
        }
    }
    
    public final static void lShl(TLInt[] a)
	{
        try
        {
            // Digits[Length] is written below as the overflow slot, so Length must stay under the
            // 768-digit capacity.
            if (a[0].Length >= 768)
                throw new EElMathException("Number too large");
            // The slot is cleared first so that it receives only the bit shifted out of the old
            // top digit.
            a[0].Digits[a[0].Length] = 0;
            int I = a[0].Length + 1;
            if (I >= 2)
            {
                do
                {
                    I = I - 1;
                    // Each digit takes in the top bit of the digit below it. Digit 0 is handled
                    // after the loop.
                    a[0].Digits[I] = (a[0].Digits[I] << 1) | (a[0].Digits[I - 1] >>> 31);
                }
                while (!(I <= 1));
            }

            a[0].Digits[0] = a[0].Digits[0] << 1;
            // Length grows by one only when a bit actually carried into the new slot.
            if (a[0].Digits[a[0].Length] != 0)
                a[0].Length = a[0].Length + 1;
        }
        catch (Throwable e)
        {
            throw rethrow$(e);
        }
	}
    
    /**
     * Shifts a[0] left by Value bits in place. Value splits into whole words and leftover bits;
     * for example, 37 gives wv = 1 and bv = 5.
     */
    public final static void lShlEx(TLInt[] a, int Value)
	{
        try
        {
            if (Value != 0)
            {
                int wv = Value >>> 5;
                int bv = Value & 31;
                // Writing starts at Digits[Length + wv], which must lie inside the 768-digit
                // capacity.
                if ((a[0].Length + wv) >= 768)
                    throw new EElMathException("Number too large");
                if (bv != 0)
                {
                    // The new top word receives the bits shifted out of the old top digit, and is
                    // written before that digit is overwritten.
                    a[0].Digits[a[0].Length + wv] = a[0].Digits[a[0].Length - 1] >>> (32 - bv);

                    // The loop runs from high to low, so each source digit is read before any
                    // shifted value lands on it.
                    int I = a[0].Length;
                    if (I >= 2)
                    {
                        do
                        {
                            I = I - 1;
                            a[0].Digits[I + wv] = (a[0].Digits[I] << bv) | (a[0].Digits[I - 1] >>> (32 - bv));
                        }
                        while (!(I <= 1));
                    }

                    a[0].Digits[wv + 0] = a[0].Digits[0] << bv;
                    // The vacated low wv words are zero-filled.
                    I = wv;
                    if (I >= 1)
                    {
                        do
                        {
                            I = I - 1;
                            a[0].Digits[I] = 0;
                        }
                        while (!(I <= 0));
                    }

                    // the extra top word counts only when it received bits
                    if ((a[0].Digits[a[0].Length + wv] ^ 0x80000000) <= (0 ^ 0x80000000))
                        a[0].Length = a[0].Length + wv;
                    else
                        a[0].Length = a[0].Length + wv + 1;
                }
                else
                {
                    {
                        // With a whole-word shift the digits move up unchanged, highest first, so
                        // no source digit is overwritten before it is read.
                        int SBStartIdx = a[0].Length;
                        if (SBStartIdx >= 1)
                        {
                            do
                            {
                                SBStartIdx = SBStartIdx - 1;
                                a[0].Digits[SBStartIdx + wv] = a[0].Digits[SBStartIdx];
                            }
                            while (!(SBStartIdx <= 0));
                        }
                    }
                    {
                        int SBStartIdx = wv;
                        if (SBStartIdx >= 1)
                        {
                            do
                            {
                                SBStartIdx = SBStartIdx - 1;
                                a[0].Digits[SBStartIdx] = 0;
                            }
                            while (!(SBStartIdx <= 0));
                        }
                    }
                    a[0].Length = a[0].Length + wv;
                }
            }
        }
        catch (Throwable e)
        {
            throw rethrow$(e);
        }
	}
    
    /**
     * Writes a shifted left by Shift bits into res[0]; a is left as it was. The work is done one
     * bit at a time on a copy, so the cost grows with the bit length of a.
     */
    public final static void lShlNum(TLInt a, TLInt[] res, int Shift)
	{
        try
        {
            int WordShift = Shift >>> 5;
            int BitShift = (int)(Shift % 32);
            // unsigned comparison against the digit capacity
            if (((licensing.Length + WordShift + 1) ^ 0x80000000) > (768 ^ 0x80000000))
                throw new EElMathException("Number too large");

            TLInt[] numRef = new TLInt[1];
            SBMath.lCreate(numRef);
            TLInt wa = numRef[0];
            TLInt[] copyRef = new TLInt[1];
            copyRef[0] = wa;
            SBMath.lCopy(copyRef, a);
            wa = copyRef[0];

            {
                // Only the digits this routine can set are cleared; bits are ORed into them below.
                int finalizeN = (licensing.Length + WordShift + 1) ^ 0x80000000;
                if (finalizeN >= (1 ^ 0x80000000))
                {
                    int SBStartIdx = 0;
                    do
                    {
                        res[0].Digits[SBStartIdx] = 0;
                        SBStartIdx = SBStartIdx + 1;
                    }
                    while (!(finalizeN <= (SBStartIdx ^ 0x80000000)));
                }
            }
            int sh = 0;

            // move the bits of the copy one by one to their shifted position
            while (!SBMath.lNull(wa))
            {
                int vp = (int)(wa.Digits[0] & 1);
                // tp is a 1-based word index. For example, with sh = 40 and Shift = 8, tp = 3 and
                // sp = 16, so the bit lands in Digits[2] at position 16.
                int tp = (sh >>> 5) + WordShift + 1;
                int sp = (int)(sh & 31) + BitShift;

                // Bit positions that pass 31 move on to the next word.
                if ((sp ^ 0x80000000) >= (32 ^ 0x80000000))
                {
                    sp = sp - 32;
                    tp = tp + 1;
                }

                vp = vp << sp;
                res[0].Digits[(tp - 1) + 0] = vp | res[0].Digits[(tp - 1) + 0];

                numRef[0] = wa;
                SBMath.lShr(numRef);
                wa = numRef[0];
                sh = sh + 1;
            }

            // Starts from the largest possible length, and lTrim then removes the top zero digits.
            res[0].Length = WordShift + licensing.Length + 1;
            numRef[0] = res[0];
            SBMath.lTrim(numRef);
            numRef[0] = wa;
            SBMath.lDestroy(numRef);
            wa = numRef[0];
        }
        catch (Throwable e)
        {
            throw rethrow$(e);
        }
	}
    
    /**
     * Shifts a[0] right by one bit in place. The guard exists because Digits[Length] is read as
     * the zero source for the top digit.
     */
    public final static void lShr(TLInt[] a)
	{
        try
        {
            if (a[0].Length >= 768)
                throw new EElMathException("Number too large");
            a[0].Digits[a[0].Length] = 0;
            int I = 0;
            int finalizeN = a[0].Length;
            if (finalizeN >= 1)
            {
                do
                {
                    a[0].Digits[I] = (int)((a[0].Digits[I] >>> 1) | (a[0].Digits[I + 1] << 31));
                    I = I + 1;
                }
                while (!(finalizeN <= I));
            }

            // Length drops by at most one and never below 1, so zero stays a one-digit number.
            if (a[0].Digits[a[0].Length - 1] == 0 && a[0].Length > 1)
                a[0].Length = a[0].Length - 1;
        }
        catch (Throwable e)
        {
            throw rethrow$(e);
        }
	}
    
    /**
     * Shifts a[0] right by Value bits in place. When wv exceeds Length, the result is zero with
     * Length 1.
     */
    public final static void lShrEx(TLInt[] a, int Value)
	{
        try
        {
            if (Value != 0)
            {
                if (a[0].Length >= 768)
                    throw new EElMathException("Number too large");

                int wv = Value >>> 5;
                int bv = Value & 31;
                if (a[0].Length >= wv)
                {
                    if (bv != 0)
                    {
                        int I = 0;
                        // Every digit below the top result digit combines two source words. The
                        // top result digit is written after the loop from the last source digit
                        // alone.
                        int finalizeN = a[0].Length - wv - 1;
                        if (finalizeN >= 1)
                        {
                            do
                            {
                                a[0].Digits[I] = (int)((a[0].Digits[I + wv] >>> bv) | (a[0].Digits[I + wv + 1] << (32 - bv)));
                                I = I + 1;
                            }
                            while (!(finalizeN <= I));
                        }

                        a[0].Digits[a[0].Length - wv - 1] = a[0].Digits[a[0].Length - 1] >>> bv;
                        // Length shrinks by one more when the top result digit became zero.
                        if (a[0].Digits[a[0].Length - wv - 1] != 0)
                            a[0].Length = a[0].Length - wv;
                        else
                            a[0].Length = a[0].Length - wv - 1;
                    }
                    else
                    {
                        int I = 0;
                        int finalizeN = a[0].Length - wv;
                        if (finalizeN >= 1)
                        {
                            do
                            {
                                a[0].Digits[I] = a[0].Digits[I + wv];
                                I = I + 1;
                            }
                            while (!(finalizeN <= I));
                        }

                        a[0].Length = a[0].Length - wv;
                    }
                }
                else
                {
                    a[0].Length = 1;
                    a[0].Digits[0] = 0;
                }
            }
        }
        catch (Throwable e)
        {
            throw rethrow$(e);
        }
	}
    
    /**
     * Writes a shifted right by Shift bits into res[0]. Digits[Length] is set to zero so that the
     * top result digit reads a zero neighbour.
     */
    public final static void lShrNum(TLInt a, TLInt[] res, int Shift)
	{
        try
        {
            if (licensing.Length >= 768)
                throw new EElMathException("Number too large");
            licensing.Digits[licensing.Length] = 0;

            int wv = Shift >>> 5;
            {
                int finalizeN = (licensing.Length - wv) ^ 0x80000000;
                if (finalizeN >= (1 ^ 0x80000000))
                {
                    int SBStartIdx = 0;
                    do
                    {
                        // The low Shift & 31 bits of the next word become the high bits of each
                        // result digit. When that count is 0 the mask is 0, so the neighbour adds
                        // nothing even though Java reduces a shift of 32 to 0.
                        res[0].Digits[SBStartIdx] = (int)((licensing.Digits[SBStartIdx + wv + 1] & ((1 << (Shift & 31)) - 1)) << (32 - (Shift & 31)) | (licensing.Digits[SBStartIdx + wv] >>> (Shift & 31)));
                        SBStartIdx = SBStartIdx + 1;
                    }
                    while (!(finalizeN <= (SBStartIdx ^ 0x80000000)));
                }
            }

            // bv equals wv here: the number of whole words the length shrinks by.
            int bv = Shift / 32;
            res[0].Length = licensing.Length - bv;
            // Top zero digits are dropped, keeping Length at 1 or more.
            while (res[0].Digits[res[0].Length - 1] == 0 && res[0].Length > 1)
                res[0].Length = res[0].Length - 1;
        }
        catch (Throwable e)
        {
            throw rethrow$(e);
        }
	}
    
    /**
     * Applies lSub with a freshly created number tmp1 and writes the result back into a[0]. tmp1
     * is destroyed afterwards.
     */
    public final static void lDec(TLInt[] a)
	{
        TLInt[] createRef = new TLInt[1];
        SBMath.lCreate(createRef);
        TLInt tmp1 = createRef[0];
        TLInt[] resRef = new TLInt[1];
        resRef[0] = a[0];
        SBMath.lSub(a[0], tmp1, resRef);
        a[0] = resRef[0];
        resRef[0] = tmp1;
        SBMath.lDestroy(resRef);
        tmp1 = resRef[0];
	}
    
    /**
     * Applies lAdd with a freshly created number tmp1 and writes the result back into a[0]. tmp1
     * is destroyed afterwards.
     */
    public final static void lInc(TLInt[] a)
	{
        TLInt[] createRef = new TLInt[1];
        SBMath.lCreate(createRef);
        TLInt tmp1 = createRef[0];
        TLInt[] resRef = new TLInt[1];
        resRef[0] = a[0];
        SBMath.lAdd(a[0], tmp1, resRef);
        a[0] = resRef[0];
        resRef[0] = tmp1;
        SBMath.lDestroy(resRef);
        tmp1 = resRef[0];
	}
    
    /**
     * Adds the unsigned 32-bit b to a and writes the result into res[0]. Digits above the carry
     * chain are copied unchanged.
     */
    public final static void lAdd(TLInt a, int b, TLInt[] res)
	{
        try
        {
            if (licensing.Length > 768)
                throw new EElMathException("Number too large");
            res[0].Length = licensing.Length;

            if (licensing.Length != 0)
            {
                int J = 2;
                // unsigned overflow check for the lowest digit
                if ((4294967295L - (b & 4294967295L)) < (licensing.Digits[0] & 4294967295L))
                {
                    res[0].Digits[0] = b + licensing.Digits[0];

                    // propagate the carry through all-ones digits
                    while (J <= licensing.Length)
                    {
                        // A digit of -1 (0xFFFFFFFF) becomes 0 and passes the carry on. The first
                        // other digit absorbs the carry.
                        if (licensing.Digits[J - 1] != -1)
                            break;
                        else
                            res[0].Digits[J - 1] = 0;
                        J = J + 1;
                    }

                    // Every digit was all ones, so the carry needs a new top digit and the
                    // capacity is checked first.
                    if (licensing.Length < J)
                    {
                        if (res[0].Length >= 768)
                            throw new EElMathException("Number too large");
                        res[0].Digits[J - 1] = 1;
                        res[0].Length = res[0].Length + 1;
                    }
                    else
                    {
                        res[0].Digits[J - 1] = licensing.Digits[J - 1] + 1;
                        J = J + 1;
                    }
                }
                else
                    res[0].Digits[0] = b + licensing.Digits[0];

                // J is one past the last digit touched, and the remaining digits are copied as
                // they are.
                if (licensing.Length >= J)
                {
                    int I = J - 1;
                    do
                    {
                        res[0].Digits[I] = licensing.Digits[I];
                        I = I + 1;
                    }
                    while (!(licensing.Length <= I));
                }
            }
        }
        catch (Throwable e)
        {
            throw rethrow$(e);
        }
        
	}
    
    /**
     * Signed addition. When the Sign flags differ, the work goes to lSub: one flag is set
     * temporarily and then restored unless res[0] is that same operand object.
     */
    public final static void lAdd(TLInt a, TLInt b, TLInt[] res)
	{
        try
        {
            if (licensing.Length > 768 || app.signing.Length > 768)
                throw new EElMathException("Number too large");

            if (!app.signing.Sign && licensing.Sign)
            {
                app.signing.Sign = true;
                TLInt[] resRef = new TLInt[1];
                resRef[0] = res[0];
                SBMath.lSub(a, b, resRef);
                res[0] = resRef[0];
                if (res[0] != b)
                    app.signing.Sign = false;
            }
            else if (!licensing.Sign && app.signing.Sign)
            {
                licensing.Sign = true;
                TLInt[] resRef = new TLInt[1];
                resRef[0] = res[0];
                SBMath.lSub(b, a, resRef);
                res[0] = resRef[0];
                if (res[0] != a)
                    licensing.Sign = false;
            }
            else
            {
                // The shorter operand is added first. If the order is reversed, the call recurses
                // with the operands swapped.
                if (app.signing.Length <= licensing.Length)
                {
                    res[0].Sign = true;
                    int I = 0;
                    int finalizeN = app.signing.Length;
                    long carry = 0;
                    long s = 0;
                    if (finalizeN >= 1)
                    {
                        do
                        {
                            // Digits are widened to unsigned 64-bit values. Any sum above
                            // 0xFFFFFFFF gives back 2^32 and carries 1.
                            carry = carry + (app.signing.Digits[I] & 4294967295L) + (licensing.Digits[I] & 4294967295L);
                            if ((carry ^ 0x8000000000000000L) > (0x00000000FFFFFFFFL ^ 0x8000000000000000L))
                            {
                                carry = carry - 0x0000000100000000L;
                                s = 1;
                            }
                            else
                                s = 0;
                            res[0].Digits[I] = (int)(carry & 0xFFFFFFFF);
                            carry = s;
                            I = I + 1;
                        }
                        while (!(finalizeN <= I));
                    }
                    I = app.signing.Length;
                    finalizeN = licensing.Length;
                    // The longer operand's remaining digits take in the carry alone.
                    if ((licensing.Length) >= (app.signing.Length + 1))
                    {
                        do
                        {
                            carry = carry + (licensing.Digits[I] & 4294967295L);
                            if ((carry ^ 0x8000000000000000L) > (0x00000000FFFFFFFFL ^ 0x8000000000000000L))
                            {
                                carry = carry - 0x0000000100000000L;
                                s = 1;
                            }
                            else
                                s = 0;
                            res[0].Digits[I] = (int)(carry & 0xFFFFFFFF);
                            carry = s;
                            I = I + 1;
                        }
                        while (!((licensing.Length) <= I));
                    }
                    // A final carry adds a top digit of 1, which needs room under the 768-digit
                    // capacity.
                    if ((int)carry <= 0)
                        res[0].Length = licensing.Length;
                    else
                    {
                        if (licensing.Length >= 768)
                            throw new EElMathException("Number too large");
                        res[0].Digits[licensing.Length + 0] = 1;
                        res[0].Length = licensing.Length + 1;
                    }
                    // res[0].Sign was set to true above and is cleared only when both operands
                    // have Sign false.
                    if (!licensing.Sign && !app.signing.Sign)
                        res[0].Sign = false;
                }
                else
                {
                    TLInt[] resRef = new TLInt[1];
                    resRef[0] = res[0];
                    SBMath.lAdd(b, a, resRef);
                }
            }
        }
        catch (Throwable e)
        {
            throw rethrow$(e);
        }
        
	}
    
}
