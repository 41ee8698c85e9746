package obnorix.Base;

/**
 * Multi-word integers stored as 32-bit digits, least significant first; Sign true means
 * non-negative, false negative. Lengths above 768 are refused as too large.
 */
public final class SBMath
{
  // Subtracts 32-bit value from el-Int
  public static final void lSub(TLInt x, int y, TLInt[] z) // Z = X - Y;
  {
    try
    {
      int i;
      int ySign;
      if (x.Length > 768)
        throw new EElMathException("Number too large");
      z[0].Length = x.Length;
      if (x.Length != 0)
      {
        ySign = y;
        // Java int is signed, so flipping the top bit makes a signed compare order the words as
        // unsigned; true means the low digit borrows.
        if ((x.Digits[0]^0x80000000) < (ySign^0x80000000))
        {
          // The two's-complement form of x - y, which wraps modulo 2^32 as the borrow needs.
          z[0].Digits[0] = ~ySign+x.Digits[0]+1;
          i = 2;
          // The borrow runs through zero digits, each becoming all ones; the loop stops at the
          // first nonzero digit or past the top.
          while (!(i > x.Length || x.Digits[i-1] != 0))
          {
            z[0].Digits[i-1] = 0xFFFFFFFF;
            i++;
          }
          if (x.Length >= i)
          {
            z[0].Digits[i-1] = x.Digits[i-1] - 1;
            // If the borrow empties the top digit, the length shrinks by one so no leading zero
            // digit is kept.
            if (i == x.Length && z[0].Digits[i-1] == 0)
              z[0].Length--;
            i++;
          }
        }
        else
        {
          z[0].Digits[0] = x.Digits[0] - ySign;
          i = 2;
        }
        // Digits above the borrow are copied unchanged, because z may be a different object from
        // x.
        if (x.Length >= i)
        {
          int k = i - 1;
          do
          {
            z[0].Digits[k] = x.Digits[k];
            k++;
          }
          while (x.Length >= k + 1);
        }
      }
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  // Computes Z = X - Y
  public static final void lSub(TLInt x, TLInt y, TLInt[] z)
  {
    try
    {
      TLInt k0;
      TLInt[] tmpDiscard_z = new TLInt[1];

      if (x.Length > 768 || y.Length > 768)
        throw new EElMathException("Number too large");

      // x >= 0 and y < 0: y's sign is flipped for the add and then restored, because x and y are
      // changed in place.
      if (!x.Sign && y.Sign)
      {
        x.Sign = true;
        tmpDiscard_z[0] = z[0];
        lAdd(x, y, tmpDiscard_z);
        // z may have been replaced by lAdd, so the holder value is read back before its sign is
        // set.
        z[0] = tmpDiscard_z[0];
        x.Sign = false;
        z[0].Sign = false;
      }
      else if (!y.Sign && x.Sign)
      {
        y.Sign = true;
        tmpDiscard_z[0] = z[0];
        lAdd(x, y, tmpDiscard_z);
        z[0] = tmpDiscard_z[0];
        y.Sign = false;
        z[0].Sign = true;
      }
      else if (!y.Sign && !x.Sign)
      {
        // Both negative: x - y = |y| - |x|, so both are made positive for that subtraction.
        x.Sign = true;
        y.Sign = true;
        tmpDiscard_z[0] = z[0];
        lSub(y, x, tmpDiscard_z);
        z[0] = tmpDiscard_z[0];
        // The sign is not restored on an operand that is also the result, because that object now
        // holds z.
        if (z[0] != y)
          y.Sign = false;
        if (z[0] != x)
          x.Sign = false;
      }
      else
      {
        // Both magnitudes are here treated as non-negative and x >= y, so a plain digit-by-digit
        // subtraction with borrow works.
        if (!lGreater(y, x))
        {
          k0 = z[0];
          if (x.Length >= 1)
          {
            int k = 0;
            long temp = 0;
            do
            {
              long s = y.Length >= k + 1 ? 0xFFFFFFFFL & y.Digits[k] : 0; // int as unsigned
              long dx = 0xFFFFFFFFL & x.Digits[k]; // int as unsigned
              // Same unsigned trick on 64-bit values: a borrow occurs when the digit is less than
              // subtrahend plus the incoming borrow. Example: dx=0, s=1, temp=0 stores 0xFFFFFFFF
              // and carries 1.
              if ((dx ^ 0x8000000000000000L) < ((s + temp) ^ 0x8000000000000000L))
              {
                k0.Digits[k] = (int)(dx - s - temp + 0x100000000L);
                temp = 1;
              }
              else
              {
                k0.Digits[k] = (int)(dx - s - temp);
                temp = 0;
              }
              k++;
            }
            while (x.Length >= k + 1);
          }
          k0.Length = x.Length;
          // Leading zero digits are dropped but at least one digit is kept, so zero has length 1.
          while (k0.Digits[k0.Length - 1] == 0 && k0.Length > 1)
            k0.Length--;
          k0.Sign = true;
        }
        else
        {
          tmpDiscard_z[0] = z[0];
          // When y > x, x - y = -(y - x), so the operands swap and the sign is set to negative.
          lSub(y, x, tmpDiscard_z);
          k0 = tmpDiscard_z[0];
          k0.Sign = false;
        }
        // Both inputs negative means the magnitude result must be negated again.
        if (!x.Sign && !y.Sign)
        {
          if (!k0.Sign)
            k0.Sign = true;
          else
            k0.Sign = false;
        }
      }
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  // Checks if X > Y
  public static final boolean lGreater(TLInt x, TLInt y)
  {
    try
    {
      boolean result = false;
      if (x.Length > 768 || y.Length > 768)
        throw new EElMathException("Number too large");
      int k = x.Length;
      if (y.Length != k)
      {
        if (y.Length < k)
          result = true;
      }
      else
      {
        // Equal lengths: walk from the top digit down to the first digit that differs, or to digit
        // 0.
        while (true)
        {
          if (y.Digits[k-1] != x.Digits[k-1] || k <= 1)
          {
            // The unsigned compare of the deciding digit. Sign is ignored; only magnitudes are
            // compared.
            if ((y.Digits[k-1]^0x80000000) < (x.Digits[k-1]^0x80000000))
              result = true;
            return result;
          }
          k--;
        }
      }
      return result;
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  // Checks if X = Y
  public static final boolean lEqual(TLInt x, TLInt y)
  {
    try
    {
      boolean result = false;
      if (x.Length > 768 || y.Length > 768)
        throw new EElMathException("Number too large");
      // Equal when lengths and signs match, or when both are zero whatever their signs, so +0
      // equals -0.
      if (y.Length == x.Length && (((y.Sign^x.Sign ? 1 : 0) & 255) == 0 || lNull(x) && lNull(y)))
      {
        result = true;
        if (x.Length >= 1)
        {
          int k = 0;
          do
          {
            if (y.Digits[k] != x.Digits[k])
            {
              result = false;
              break;
            }
            k++;
          }
          while (x.Length >= k + 1);
        }
      }
      return result;
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  // Compares two el-Ints
  public static final int lCompare(TLInt x, TLInt y) throws EElMathException // positive if x>y, 0 if x=y, negative if x<y
  {
    int k;
    int result = 0;
    if (x.Length > 768 || y.Length > 768)
      throw new EElMathException("Number too large");
    k = x.Length;
    // Unequal lengths decide by digit count alone; this assumes inputs carry no leading zero
    // digits.
    if (y.Length != k)
      return k - y.Length;
    while (true)
    {
      if (y.Digits[k-1] != x.Digits[k-1] || k <= 1)
      {
        if (y.Digits[k-1] != x.Digits[k-1])
          result = (y.Digits[k-1]^0x80000000) < (x.Digits[k-1]^0x80000000) ? 1 : -1;
        return result;
      }
      k--;
    }
  }

  // Checks if X is zero
  public static final boolean lNull(TLInt x)
  {
    try
    {
      boolean result = true;
      // Length 0 and a single zero digit are both taken as zero without a scan.
      if (x.Length >= 1 && (x.Length != 1 || x.Digits[0] != 0))
      {
        if (x.Length > 768)
          throw new EElMathException("Number too large");
        int k = x.Length;
        if (k >= 1)
        {
          int i = 0;
          do
          {
            if (x.Digits[i] != 0)
            {
              result = false;
              break;
            }
            i++;
          }
          while (k >= i + 1);
        }
      }
      return result;
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  // Checks if X is even
  public static final boolean lIsEven(TLInt x)
  {
    // An empty number counts as zero and so as even.
    return x.Length == 0 || (x.Digits[0] & 1) == 0;
  }

  // Checks if X is odd
  public static final boolean lIsOdd(TLInt x)
  {
    return x.Length > 0 && (x.Digits[0] & 1) == 1;
  }

  // Checks if X = 1
  public static final boolean lIsOne(TLInt x)
  {
    try
    {
      boolean result = false;
      if (x.Length != 0)
      {
        boolean r1;

        if (x.Length == 1)
        {
          r1 = x.Digits[0] == 1;
          result = r1;
          return result;
        }
        // A multi-digit value is one only if the low digit is 1 and every higher digit is 0.
        if (x.Digits[0] != 1)
          r1 = false;
        else
          r1 = true;
        if (x.Length > 768)
          throw new EElMathException("Number too large");
        if (r1)
        {
          int k = 1;
          while (true)
          {
            if (x.Digits[k] != 0)
              return result;
            if (x.Length <= k + 1)
              break;
            k++;
          }
        }
        result = r1;
      }
      return result;
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  // Checks if X is negative
  public static final boolean lIsNegative(TLInt x)
  {
    return !x.Sign;
  }

  // Zeros el-Int
  public static final void lZero(TLInt[] x)
  {
    // Every one of the 768 digits is cleared, not just the used ones, and Sign is left as it was.
    x[0].Digits[0] = 0;
    x[0].Length = 1;
    int i = 1;
    while (true)
    {
      x[0].Digits[i] = 0;
      if (i + 1 >= 768)
        return;
      i++;
    }
  }

  // Copies el-Int
  public static final void lCopy(TLInt[] tli, TLInt tIn)
  {
    try
    {
      int k;

      if (tIn.Length > 768)
        throw new EElMathException("Number too large");

      if (tIn.Length >= 1)
      {
        int i = 0;
        do
        {
          tli[0].Digits[i] = tIn.Digits[i];
          i++;
        }
        while (tIn.Length >= i + 1);
      }
      tli[0].Length = tIn.Length;
      tli[0].Sign = tIn.Sign;
      k = tli[0].Length;
      // Digits above the copied length are cleared so later code reading past Length sees zeros.
      if (k + 1<= 768)
      {
        do
        {
          tli[0].Digits[k] = 0;
          k = k + 1;
        }
        while (k < 768);
      }
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  // Copies el-Int
  public static final void lCopy2(TLInt tlo, TLInt tIn)
  {
    TLInt[] ref1 = new TLInt[] {tlo};
    lCopy(ref1, tIn);
    // This reassigns only the local parameter; the caller still sees the same object, which lCopy
    // filled.
    tlo = ref1[0];
  }

  // Shifts el-Int left by the given number of 32-bit digits
  public static final void lShiftLeft(TLInt[] x, int shift)
  {
    try
    {
      if (x[0].Length + shift > 768)
        throw new EElMathException("Number too large");

      // Digits move from the top down so a source digit is read before the shift overwrites it.
      // Example: length 2, shift 1 moves digit 1 to 2, then digit 0 to 1, then clears digit 0.
      int k = x[0].Length + 1;
      if (k - 1 + ~0x7FFFFFFF >= -0x7FFFFFFF)
      {
        do
        {
          x[0].Digits[k + shift - 1-1] = x[0].Digits[k-1 - 1];
          k--;
        }
        while (k + ~0x7FFFFFFF > -0x7FFFFFFF);
      }

      if (shift + ~0x7FFFFFFF >= -0x7FFFFFFF)
      {
        k = 0;
        do
        {
          x[0].Digits[k] = 0;
          k++;
        }
        while (shift + ~0x7FFFFFFF > k + ~0x7FFFFFFF);
      }
      x[0].Length += shift;
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  // Trims el-Int (removes redundant leading zeroes)
  public static final void lTrim(TLInt[] pX)
  {
    try
    {
      if (pX[0].Length > 768)
        throw new EElMathException("Number too large");

      // Unlike the trim in lSub, this may leave Length at 0 for a zero value.
      while (pX[0].Length > 0 && pX[0].Digits[pX[0].Length-1] == 0)
        pX[0].Length--;
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  // Multiplies el-Int by el-Int
  public static final void lMult(TLInt x, TLInt y, TLInt[] z)
  {
    try
    {
      int k;
      TLInt x0;
      TLInt y0;
      TLInt tmpHold, tmpCreated;
      TLInt[] tmpDiscard_x = new TLInt[1], tmpDiscard_y0 = new TLInt[1], tmpDiscard_tmpHold = new TLInt[1], tmpDiscard_x0 = new TLInt[1], tmpDiscard_y = new TLInt[1];

      if (x.Length > 768 || y.Length > 768)
        throw new EElMathException("Number too large");

      if (lNull(x) || lNull(y))
      {
        tmpDiscard_x[0] = z[0];
        lZero(tmpDiscard_x);
        z[0] = tmpDiscard_x[0];
      }
      else
      {
        // The larger operand is kept as x so the loop runs over the shorter y.
        if (lGreater(y, x))
        {
          tmpDiscard_x[0] = z[0];
          lMult(y, x, tmpDiscard_x);
          z[0] = tmpDiscard_x[0];
          x0 = z[0];
        }
        else
        {
          x0 = z[0];
          lCreate(tmpDiscard_y0);
          y0 = tmpDiscard_y0[0];
          lCreate(tmpDiscard_tmpHold);
          tmpHold = tmpDiscard_tmpHold[0];
          tmpCreated = tmpHold;
          tmpDiscard_x0[0] = x0;
          lZero(tmpDiscard_x0);
          x0 = tmpDiscard_x0[0];
          tmpDiscard_y0[0] = y0;
          lZero(tmpDiscard_y0);
          y0 = tmpDiscard_y0[0];
          tmpDiscard_tmpHold[0] = tmpHold;
          lZero(tmpDiscard_tmpHold);
          tmpHold = tmpDiscard_tmpHold[0];

          if (y.Length >= 1)
          {
            k = 0;
            do
            {
              tmpDiscard_y[0] = y0;
              // Schoolbook multiply: x times one digit of y, shifted k digits and added into the
              // running sum.
              lMultSh(x, y.Digits[k], tmpDiscard_y);
              y0 = tmpDiscard_y[0];
              tmpDiscard_y[0] = y0;
              lShiftLeft(tmpDiscard_y, k);
              y0 = tmpDiscard_y[0];
              tmpDiscard_tmpHold[0] = tmpHold;
              lAdd(x0, y0, tmpDiscard_tmpHold);
              tmpHold = tmpDiscard_tmpHold[0];
              tmpDiscard_x0[0] = x0;
              // The sum lands in tmpHold and is swapped into x0, so the two buffers alternate;
              // after an odd number of swaps the result sits in the created temporary.
              lSwap(tmpDiscard_x0, tmpDiscard_tmpHold);
              x0 = tmpDiscard_x0[0];
              tmpHold = tmpDiscard_tmpHold[0];
              k++;
            }
            while (y.Length >= k + 1);
          }
          z[0] = x0;
          // the product ended up in the temporary: copy it back into the caller's object
          if (tmpHold != tmpCreated)
          {
            tmpDiscard_tmpHold[0] = tmpHold;
            lCopy(tmpDiscard_tmpHold, x0);
            tmpDiscard_x0[0] = x0;
            lSwap(tmpDiscard_tmpHold, tmpDiscard_x0);
            tmpHold = tmpDiscard_tmpHold[0];
            x0 = tmpDiscard_x0[0];
            z[0] = x0;
          }
          tmpDiscard_y[0] = tmpHold;
          lDestroy(tmpDiscard_y);
        }
        // The product is negative when the signs differ.
        if (y.Sign != x.Sign)
          x0.Sign = false;
        else
          x0.Sign = true;
        tmpDiscard_x[0] = x0;
        lTrim(tmpDiscard_x);
      }
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  // Computes bit count of el-Int
  public static final int lBitCount(TLInt x) // computes minimum number of bits required to represent X
  {
    try
    {
      int k;

      if (x.Length > 768)
        throw new EElMathException("Number too large");
      k = x.Length;
      // Leading zero digits are skipped; a value that is all zero still reads digit 0, giving 0
      // bits.
      while (k + ~0x7FFFFFFF > -0x7FFFFFFF && x.Digits[k-1] == 0)
        k--;
      int d = x.Digits[k-1];
      int result = 32 * (k-1);
      // The loop shifts d right until it is zero, counting bit positions. Example: top digit 5
      // with k=2 gives 32+3 = 35.
      while ((d^0x80000000) > -0x80000000)
      {
        d = (int)((0xFFFFFFFFL & d) >> 1);
        result++;
      }
      return result;
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  // Returns Length of el-Int
  public static final int lLength(TLInt x) // returns number of digits in el-Int
  {
    return x.Length;
  }

  // Computes Z = X / Y, R = X mod Y
  public static final void lDivMod(TLInt x, TLInt y, TLInt[] z, TLInt[] r) // Z = X div Y, R = X mod Y
  {
    try
    {
      int qmask, qdigit;
      int n;
      int shift;
      int _shift;
      TLInt tmpDiscard_a, tmpDiscard_b, tmpDiscard_y;
      TLInt[] tmpDiscard_a1 = new TLInt[1], tmpDiscard_b1 = new TLInt[1], tmpDiscard_z = new TLInt[1], tmpDiscard_r = new TLInt[1], tmpDiscard_r1 = new TLInt[1], tmpDiscard_r2 = new TLInt[1];

      if (x.Length > 768 || y.Length > 768)
        throw new EElMathException("Number too large");

      if (lNull(y))
        throw new EElMathException("Division by zero");
      else
      {
        // The remainder starts as a copy of x in r's object and is reduced in place, with buffer b
        // taking turns through swaps.
        tmpDiscard_y = r[0];
        lCreate(tmpDiscard_a1);
        tmpDiscard_a = tmpDiscard_a1[0];
        lCreate(tmpDiscard_b1);
        tmpDiscard_b = tmpDiscard_b1[0];
        tmpDiscard_z[0] = z[0];
        lZero(tmpDiscard_z);
        z[0] = tmpDiscard_z[0];
        tmpDiscard_r[0] = tmpDiscard_y;
        lCopy(tmpDiscard_r, x);
        tmpDiscard_y = tmpDiscard_r[0];
        n = lBitCount(y);
        // Binary long division: the quotient has at most shift+1 bits, y shifted by shift is the
        // first trial, and a negative shift means the quotient is 0.
        shift = lBitCount(x) - n;
        if (shift < 0)
          shift = 0;
        qmask = 1 << (shift % 32);
        // Example: shift 40 gives qmask bit 8 in quotient digit index 1, so 2 digits.
        qdigit = 1 + (shift >>> 5);
        if (qdigit + ~0x7FFFFFFF >= -0x7FFFFFFF)
        {
          int k = 0;
          do
          {
            z[0].Digits[k] = 0;
            k++;
          }
          while (qdigit + ~0x7FFFFFFF > k + ~0x7FFFFFFF);
        }
        z[0].Length = qdigit;
        for (_shift = shift; _shift >= 0; _shift--)
        {
          tmpDiscard_a1[0] = tmpDiscard_a;
          lShlNum(y, tmpDiscard_a1, _shift);
          tmpDiscard_a = tmpDiscard_a1[0];
          // When the shifted divisor fits in the remainder, this quotient bit is set and the
          // divisor is subtracted.
          if (!lGreater(tmpDiscard_a, tmpDiscard_y))
          {
            z[0].Digits[qdigit-1] |= qmask;
            tmpDiscard_r2[0] = tmpDiscard_b;
            lSub(tmpDiscard_y, tmpDiscard_a, tmpDiscard_r2);
            tmpDiscard_r1[0] = tmpDiscard_y;
            lSwap(tmpDiscard_r2, tmpDiscard_r1);
            tmpDiscard_b = tmpDiscard_r2[0];
            tmpDiscard_y = tmpDiscard_r1[0];
          }
          qmask >>>= 1;
          // When the mask passes bit 0 it wraps to bit 31 of the next lower digit.
          if (qmask == 0)
          {
            qdigit--;
            qmask = 1 << 31;
          }
        }
        tmpDiscard_b1[0] = tmpDiscard_y;
        // The remainder may now be the swap buffer, so r is pointed at whichever object holds it.
        if (r[0] != tmpDiscard_b1[0])
          r[0] = tmpDiscard_b1[0];
        tmpDiscard_a1[0] = tmpDiscard_a;
        lDestroy(tmpDiscard_a1);
        tmpDiscard_b1[0] = tmpDiscard_b;
        lDestroy(tmpDiscard_b1);
      }
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

  // Initializes el-Int from string
  public static final void lInit(TLInt[] tli, String Str)
  {
    try
    {
      short[] digits = new short[8];

      String s = Str;
      int initLength = s == null ? 0 : s.length();
      if ((initLength) != 0)
      {
      	boolean initSign;
        if (Str.charAt(0) == '-')
        {
          initSign = false;
          // The second argument is taken as a 1-based start, dropping the leading minus sign.
          s = SBStrUtils.stringSubstring(Str, 2);
        }
        else
          initSign = true;
        initLength = s == null ? 0 : s.length();

        int j = 1;
        // Hex text is read from its end, 8 characters at a time, each packed into one 32-bit
        // digit, least significant first. Example: "1A2B3C4D5" gives digits 0xA2B3C4D5 and 0x1.
        int i = initLength;
        while (i >= 1)
        {
          digits[0] = 0;
          digits[1] = 0;
          digits[2] = 0;
          digits[3] = 0;
          digits[4] = 0;
          digits[5] = 0;
          digits[6] = 0;
          digits[7] = 0;

          digits[0] = (short)(hexToDecDigit(s.charAt(i-1)) & 0xFFFF);
          if (i > 1)
            digits[1] = (short)(hexToDecDigit(s.charAt(i-2)) & 0xFFFF);
          if (i > 2)
            digits[2] = (short)(hexToDecDigit(s.charAt(i-3)) & 0xFFFF);
          if (i > 3)
            digits[3] = (short)(hexToDecDigit(s.charAt(i-4)) & 0xFFFF);
          if (i > 4)
            digits[4] = (short)(hexToDecDigit(s.charAt(i-5)) & 0xFFFF);
          if (i > 5)
            digits[5] = (short)(hexToDecDigit(s.charAt(i-6)) & 0xFFFF);
          if (i > 6)
            digits[6] = (short)(hexToDecDigit(s.charAt(i-7)) & 0xFFFF);
          if (i > 7)
            digits[7] = (short)(hexToDecDigit(s.charAt(i-8)) & 0xFFFF);

          // A 769th digit would go past the 768-digit limit, so the input is refused instead.
          if (j <= 768)
            tli[0].Digits[j - 1] = (digits[0] & 0xFFFF) + ((digits[1] & 0xFFFF) << 4) + ((digits[2] & 0xFFFF) << 8) + ((digits[3] & 0xFFFF) << 12) + ((digits[4] & 0xFFFF) << 16) + ((digits[5] & 0xFFFF) << 20) + ((digits[6] & 0xFFFF) << 24) + ((digits[7] & 0xFFFF) << 28);
          else
            throw new EElMathException("Number too large");
          j++;
          i -= 8;
        }
        tli[0].Length = j - 1;
        tli[0].Sign = initSign;
      }
      else
      {
        // Null or empty text gives +0 with length 1.
        tli[0].Digits[0] = 0;
        tli[0].Length = 1;
        tli[0].Sign = true;
      }
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }

}
