package obnorix.Base;

public final class SBECMath {
	
	/**
	 * Reduces am[0], a value of up to 16 words of 32 bits each, modulo the P-256 prime by folding
	 * the high words back onto the low eight: four added terms, one of them added twice, and four
	 * subtracted terms. The result is written back into am[0]. k and buf are scratch values that
	 * the caller provides, and both are overwritten.
	 */
	static final void nistp256MOD(TLInt[] am, TLInt p, TLInt k, TLInt buf)  {
        int i;
        // SBMath returns its result through a one-element array
        TLInt[] kRef = new TLInt[1];

        // The words above Length are zeroed so the fixed word positions read below are defined.
        // Digits must hold at least 16 entries.
        for (i=am[0].Length; i < 16; ++i) {
            am[0].Digits[i] = 0;
        }

        k.Length = 8;
        buf.Length = 8;

        // Word 8 stands for 2^256. For example, an input with only Digits[8] = 1 becomes +1 +
        // 2^224 - 2^192 - 2^96, which is 2^256 reduced mod p.
        k.Digits[0] = am[0].Digits[0];
        k.Digits[1] = am[0].Digits[1];
        k.Digits[2] = am[0].Digits[2];
        k.Digits[3] = am[0].Digits[3];
        k.Digits[4] = am[0].Digits[4];
        k.Digits[5] = am[0].Digits[5];
        k.Digits[6] = am[0].Digits[6];
        k.Digits[7] = am[0].Digits[7];

        buf.Digits[0] = 0;
        buf.Digits[1] = 0;
        buf.Digits[2] = 0;
        buf.Digits[3] = am[0].Digits[11];
        buf.Digits[4] = am[0].Digits[12];
        buf.Digits[5] = am[0].Digits[13];
        buf.Digits[6] = am[0].Digits[14];
        buf.Digits[7] = am[0].Digits[15];
        kRef[0] = k;
        // This term counts twice, so it is added twice rather than shifted.
        SBMath.lAdd(k, buf, kRef);
        k = kRef[0];
        kRef[0] = k;
        SBMath.lAdd(k, buf, kRef);
        k = kRef[0];

        buf.Digits[3] = am[0].Digits[12];
        buf.Digits[4] = am[0].Digits[13];
        buf.Digits[5] = am[0].Digits[14];
        buf.Digits[6] = am[0].Digits[15];
        buf.Digits[7] = 0;
        kRef[0] = k;
        SBMath.lAdd(k, buf, kRef);
        k = kRef[0];
        kRef[0] = k;
        SBMath.lAdd(k, buf, kRef);
        k = kRef[0];

        buf.Digits[0] = am[0].Digits[8];
        buf.Digits[1] = am[0].Digits[9];
        buf.Digits[2] = am[0].Digits[10];
        buf.Digits[3] = 0;
        buf.Digits[4] = 0;
        buf.Digits[5] = 0;
        buf.Digits[6] = am[0].Digits[14];
        buf.Digits[7] = am[0].Digits[15];
        kRef[0] = k;
        SBMath.lAdd(k, buf, kRef);
        k = kRef[0];

        buf.Digits[0] = am[0].Digits[9];
        buf.Digits[1] = am[0].Digits[10];
        buf.Digits[2] = am[0].Digits[11];
        buf.Digits[3] = am[0].Digits[13];
        buf.Digits[4] = am[0].Digits[14];
        buf.Digits[5] = am[0].Digits[15];
        buf.Digits[6] = am[0].Digits[13];
        buf.Digits[7] = am[0].Digits[8];
        kRef[0] = k;
        SBMath.lAdd(k, buf, kRef);
        k = kRef[0];

        buf.Digits[0] = am[0].Digits[11];
        buf.Digits[1] = am[0].Digits[12];
        buf.Digits[2] = am[0].Digits[13];
        buf.Digits[3] = 0;
        buf.Digits[4] = 0;
        buf.Digits[5] = 0;
        buf.Digits[6] = am[0].Digits[8];
        buf.Digits[7] = am[0].Digits[10];
        i = 8;
        while (i > 0 && buf.Digits[i - 1] == 0) i--;
        buf.Length = i;
        // Adding p first keeps the unsigned subtraction from going below zero without changing the
        // value mod p.
        if (SBMath.lGreater(buf, k)) {
            kRef[0] = k;
            SBMath.lAdd(k, p, kRef);
            k = kRef[0];
        }
        kRef[0] = k;
        SBMath.lSub(k, buf, kRef);
        k = kRef[0];

        buf.Digits[0] = am[0].Digits[12];
        buf.Digits[1] = am[0].Digits[13];
        buf.Digits[2] = am[0].Digits[14];
        buf.Digits[3] = am[0].Digits[15];
        buf.Digits[4] = 0;
        buf.Digits[5] = 0;
        buf.Digits[6] = am[0].Digits[9];
        buf.Digits[7] = am[0].Digits[11];
        i = 8;
        while (i > 0 && buf.Digits[i-1] == 0)
            i--;
        buf.Length = i;
        if (SBMath.lGreater(buf, k)) {
            kRef[0] = k;
            SBMath.lAdd(k, p, kRef);
            k = kRef[0];
        }
        kRef[0] = k;
        SBMath.lSub(k, buf, kRef);
        k = kRef[0];

        buf.Digits[0] = am[0].Digits[13];
        buf.Digits[1] = am[0].Digits[14];
        buf.Digits[2] = am[0].Digits[15];
        buf.Digits[3] = am[0].Digits[8];
        buf.Digits[4] = am[0].Digits[9];
        buf.Digits[5] = am[0].Digits[10];
        buf.Digits[6] = 0;
        buf.Digits[7] = am[0].Digits[12];
        i = 8;
        while (i > 0 && (buf.Digits[i-1] == 0))
            i--;
        buf.Length = i;
        if (SBMath.lGreater(buf, k)) {
            kRef[0] = k;
            SBMath.lAdd(k, p, kRef);
            k = kRef[0];
        }
        kRef[0] = k;
        SBMath.lSub(k, buf, kRef);
        k = kRef[0];

        buf.Digits[0] = am[0].Digits[14];
        buf.Digits[1] = am[0].Digits[15];
        buf.Digits[2] = 0;
        buf.Digits[3] = am[0].Digits[9];
        buf.Digits[4] = am[0].Digits[10];
        buf.Digits[5] = am[0].Digits[11];
        buf.Digits[6] = 0;
        buf.Digits[7] = am[0].Digits[13];
        i = 8;
        while (i > 0 && (buf.Digits[i-1] == 0))
            i--;
        buf.Length = i;
        if (SBMath.lGreater(buf, k)) {
            kRef[0] = k;
            SBMath.lAdd(k, p, kRef);
            k = kRef[0];
        }
        kRef[0] = k;
        SBMath.lSub(k, buf, kRef);
        k = kRef[0];

        // The running sum can leave zero words at the top, so k is trimmed before the final
        // comparisons.
        i = k.Length;
        while (i > 0 && (k.Digits[i-1] == 0))
            i--;
        k.Length = i;

        // The folded sum is only a few multiples of p large, so repeated subtraction finishes in a
        // few steps.
        while (SBMath.lGreater(k, p)) {
            kRef[0] = k;
            SBMath.lSub(k, p, kRef);
            k = kRef[0];
        }

        // The reduced value replaces the input in am[0].
        SBMath.lCopy(am, k);

    }
	
	/**
	 * Reduces am[0], a value of up to 24 words, modulo the P-384 prime by folding words 12 to 23
	 * back onto the low twelve. It follows the same add-then-subtract pattern as the P-256
	 * routine, and k and buf are again overwritten.
	 */
	static final void nistp384MOD(TLInt[] am, TLInt p, TLInt k, TLInt buf)  {
        int i;
        // SBMath returns its result through a one-element array
        TLInt[] kRef = new TLInt[1];

        // The words above Length are zeroed so the reads of words 12 to 23 are defined. Digits
        // must hold at least 24 entries.
        for (i=am[0].Length; i < 24; ++i) {
            am[0].Digits[i] = 0;
        }

        // Start from the low 384 bits, then add the doubled term
        k.Length = 12;
        buf.Length = 12;
        k.Digits[0] = am[0].Digits[0];
        k.Digits[1] = am[0].Digits[1];
        k.Digits[2] = am[0].Digits[2];
        k.Digits[3] = am[0].Digits[3];
        k.Digits[4] = am[0].Digits[4];
        k.Digits[5] = am[0].Digits[5];
        k.Digits[6] = am[0].Digits[6];
        k.Digits[7] = am[0].Digits[7];
        k.Digits[8] = am[0].Digits[8];
        k.Digits[9] = am[0].Digits[9];
        k.Digits[10] = am[0].Digits[10];
        k.Digits[11] = am[0].Digits[11];

        buf.Digits[0] = 0;
        buf.Digits[1] = 0;
        buf.Digits[2] = 0;
        buf.Digits[3] = 0;
        buf.Digits[4] = am[0].Digits[21];
        buf.Digits[5] = am[0].Digits[22];
        buf.Digits[6] = am[0].Digits[23];
        buf.Digits[7] = 0;
        buf.Digits[8] = 0;
        buf.Digits[9] = 0;
        buf.Digits[10] = 0;
        buf.Digits[11] = 0;
        kRef[0] = k;
        // This term counts twice, so it is added twice rather than shifted.
        SBMath.lAdd(k, buf, kRef);
        k = kRef[0];
        kRef[0] = k;
        SBMath.lAdd(k, buf, kRef);
        k = kRef[0];

        // Now add the high 384 bits
        buf.Digits[0] = am[0].Digits[12];
        buf.Digits[1] = am[0].Digits[13];
        buf.Digits[2] = am[0].Digits[14];
        buf.Digits[3] = am[0].Digits[15];
        buf.Digits[4] = am[0].Digits[16];
        buf.Digits[5] = am[0].Digits[17];
        buf.Digits[6] = am[0].Digits[18];
        buf.Digits[7] = am[0].Digits[19];
        buf.Digits[8] = am[0].Digits[20];
        buf.Digits[9] = am[0].Digits[21];
        buf.Digits[10] = am[0].Digits[22];
        buf.Digits[11] = am[0].Digits[23];
        kRef[0] = k;
        SBMath.lAdd(k, buf, kRef);
        k = kRef[0];

        buf.Digits[0] = am[0].Digits[21];
        buf.Digits[1] = am[0].Digits[22];
        buf.Digits[2] = am[0].Digits[23];
        buf.Digits[3] = am[0].Digits[12];
        buf.Digits[4] = am[0].Digits[13];
        buf.Digits[5] = am[0].Digits[14];
        buf.Digits[6] = am[0].Digits[15];
        buf.Digits[7] = am[0].Digits[16];
        buf.Digits[8] = am[0].Digits[17];
        buf.Digits[9] = am[0].Digits[18];
        buf.Digits[10] = am[0].Digits[19];
        buf.Digits[11] = am[0].Digits[20];
        kRef[0] = k;
        SBMath.lAdd(k, buf, kRef);
        k = kRef[0];

        buf.Digits[0] = 0;
        buf.Digits[1] = am[0].Digits[23];
        buf.Digits[2] = 0;
        buf.Digits[3] = am[0].Digits[20];
        buf.Digits[4] = am[0].Digits[12];
        buf.Digits[5] = am[0].Digits[13];
        buf.Digits[6] = am[0].Digits[14];
        buf.Digits[7] = am[0].Digits[15];
        buf.Digits[8] = am[0].Digits[16];
        buf.Digits[9] = am[0].Digits[17];
        buf.Digits[10] = am[0].Digits[18];
        buf.Digits[11] = am[0].Digits[19];
        kRef[0] = k;
        SBMath.lAdd(k, buf, kRef);
        k = kRef[0];

        buf.Digits[0] = 0;
        buf.Digits[1] = 0;
        buf.Digits[2] = 0;
        buf.Digits[3] = 0;
        buf.Digits[4] = am[0].Digits[20];
        buf.Digits[5] = am[0].Digits[21];
        buf.Digits[6] = am[0].Digits[22];
        buf.Digits[7] = am[0].Digits[23];
        buf.Digits[8] = 0;
        buf.Digits[9] = 0;
        buf.Digits[10] = 0;
        buf.Digits[11] = 0;
        kRef[0] = k;
        SBMath.lAdd(k, buf, kRef);
        k = kRef[0];

        buf.Digits[0] = am[0].Digits[20];
        buf.Digits[1] = 0;
        buf.Digits[2] = 0;
        buf.Digits[3] = am[0].Digits[21];
        buf.Digits[4] = am[0].Digits[22];
        buf.Digits[5] = am[0].Digits[23];
        buf.Digits[6] = 0;
        buf.Digits[7] = 0;
        // Words 8 to 11 of buf are still zero from the previous term, so only words 0 to 7 are set
        // here.
        kRef[0] = k;
        SBMath.lAdd(k, buf, kRef);
        k = kRef[0];

        buf.Digits[0] = am[0].Digits[23];
        buf.Digits[1] = am[0].Digits[12];
        buf.Digits[2] = am[0].Digits[13];
        buf.Digits[3] = am[0].Digits[14];
        buf.Digits[4] = am[0].Digits[15];
        buf.Digits[5] = am[0].Digits[16];
        buf.Digits[6] = am[0].Digits[17];
        buf.Digits[7] = am[0].Digits[18];
        buf.Digits[8] = am[0].Digits[19];
        buf.Digits[9] = am[0].Digits[20];
        buf.Digits[10] = am[0].Digits[21];
        buf.Digits[11] = am[0].Digits[22];
        i = 12;
        // Leading zero words are dropped so buf's Length matches its value before it is compared
        // with k.
        while (i > 0 && buf.Digits[i-1] == 0)
            i--;
        buf.Length = i;
        // Adding p first keeps the unsigned subtraction from going below zero without changing the
        // value mod p.
        if (SBMath.lGreater(buf, k)) {
            kRef[0] = k;
            SBMath.lAdd(k, p, kRef);
            k = kRef[0];
        }
        kRef[0] = k;
        SBMath.lSub(k, buf, kRef);
        k = kRef[0];

        buf.Digits[0] = 0;
        buf.Digits[1] = am[0].Digits[20];
        buf.Digits[2] = am[0].Digits[21];
        buf.Digits[3] = am[0].Digits[22];
        buf.Digits[4] = am[0].Digits[23];
        buf.Digits[5] = 0;
        buf.Digits[6] = 0;
        buf.Digits[7] = 0;
        buf.Digits[8] = 0;
        buf.Digits[9] = 0;
        buf.Digits[10] = 0;
        buf.Digits[11] = 0;
        i = 12;
        while (i > 0 && buf.Digits[i-1] == 0)
            i--;
        buf.Length = i;
        // The same guard as above: p is added first when buf exceeds k.
        if (SBMath.lGreater(buf, k)) {
            kRef[0] = k;
            SBMath.lAdd(k, p, kRef);
            k = kRef[0];
        }
        kRef[0] = k;
        SBMath.lSub(k, buf, kRef);
        k = kRef[0];

        // Digits[4] keeps the value set above
        buf.Digits[0] = 0;
        buf.Digits[1] = 0;
        buf.Digits[2] = 0;
        buf.Digits[3] = am[0].Digits[23];
        buf.Digits[5] = 0;
        buf.Digits[6] = 0;
        buf.Digits[7] = 0;
        buf.Digits[8] = 0;
        buf.Digits[9] = 0;
        buf.Digits[10] = 0;
        buf.Digits[11] = 0;
        i = 12;
        while (i > 0 && buf.Digits[i-1] == 0)
            i--;
        buf.Length = i;
        // The same guard as above: p is added first when buf exceeds k.
        if (SBMath.lGreater(buf, k)) {
            kRef[0] = k;
            SBMath.lAdd(k, p, kRef);
            k = kRef[0];
        }
        kRef[0] = k;
        SBMath.lSub(k, buf, kRef);
        k = kRef[0];

        // The running sum can leave zero words at the top, so k is trimmed before the final
        // comparisons.
        i = k.Length;
        while (i > 0 && k.Digits[i-1] == 0)
            i--;
        k.Length = i;

        // Repeated subtraction brings the folded sum back into range.
        while (SBMath.lGreater(k, p)) {
            kRef[0] = k;
            SBMath.lSub(k, p, kRef);
            k = kRef[0];
        }

        // The reduced value replaces the input in am[0].
        SBMath.lCopy(am, k);

    }

}
