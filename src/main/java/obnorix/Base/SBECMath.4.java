package obnorix.Base;

public final class SBECMath
{
  // B := A / 2 modulo modulus; an odd A gets modulus added before the shift
  public static final void fpDiv2(TLInt A, TLInt modulus, TLInt[] B)
  {
    // An even A is shifted right in place. An odd A needs modulus added first, which assumes an
    // odd modulus, so that the halving is exact modulo modulus.
    if ((A.Digits[0] & 1) == 0)
    {
      int i = modulus.Length - 2;
      int c = 0;
      if (0 <= i)
      do
      {
        // Each output digit takes its low 31 bits from A's digit shifted right and its top bit
        // from the next digit's lowest bit; A's top digit is shifted alone below.
        B[0].Digits[c] = ((A.Digits[c + 1] << 31) | (A.Digits[c] >>> 1));
        c = c + 1; } while (c <= i);
      B[0].Digits[modulus.Length - 1] = A.Digits[modulus.Length - 1] >>> 1;
    }
    else
    {
      int moveTemp;
      int i = modulus.Length - 1;
      int IcarryPos = 0;
      int c = 0;
      if (0 <= i) {
        do {
          // The sum is split into the low 31 bits and the top bits so that a 32-bit carry never
          // overflows the int. The 31-bit parts plus a carry of at most 1 fit in an int.
          IcarryPos = (modulus.Digits[c] & 0x7FFFFFFF) + (A.Digits[c] & 0x7FFFFFFF) + IcarryPos;
          // moveTemp counts the top bits of both digits plus the carry out of the 31-bit sum, from
          // 0 to 3. Bit 0 of that count is the result's top bit and bit 1 is the carry into the
          // next digit.
          moveTemp = modulus.Digits[c] >>> 31;

          moveTemp+= (A.Digits[c] >>> 31);
          moveTemp+= (IcarryPos >>> 31);
          IcarryPos = IcarryPos & 0x7FFFFFFF;

          B[0].Digits[c] = IcarryPos | (moveTemp << 31);
          IcarryPos = moveTemp >>> 1;
          c = c + 1;
        } while (c <= i);
      }
      // A + modulus can be one digit longer than modulus, so the final carry is stored one digit
      // past the top. B's digit array must have room for modulus.Length + 1 digits.
      B[0].Digits[modulus.Length] = IcarryPos;
      i = modulus.Length - 1;
      if (0 <= i)
      {
        c = 0;
        do
        {
          // The shift reads Digits[c + 1] up to index modulus.Length, which is the carry digit
          // written just above. Odd A plus odd modulus is even, so no bit is lost. For example, A
          // = 3 and modulus = 7 give (3 + 7) / 2 = 5.
          IcarryPos = ((B[0].Digits[c + 1] << 31) | (B[0].Digits[c] >>> 1));
          B[0].Digits[c] = IcarryPos;
          c = c + 1;
        } while (c <= i);
      }
    }
    B[0].Length = modulus.Length;
  }
  // B := A^-1 modulo modulus (binary extended Euclidean algorithm)
  public static final void fpInv(TLInt A, TLInt modulus, TLInt[] B, int progressSize)
  {
    TLInt[] ezBug1 = new TLInt[1];
    SBMath.lCreate(ezBug1);
    TLInt u = ezBug1[0];
    TLInt[] ezBug2 = new TLInt[1];
    SBMath.lCreate(ezBug2);
    TLInt v = ezBug2[0];
    TLInt[] ezBug3 = new TLInt[1];
    SBMath.lCreate(ezBug3);
    TLInt x1 = ezBug3[0];
    TLInt[] ezBug4 = new TLInt[1];
    SBMath.lCreate(ezBug4);
    TLInt x2 = ezBug4[0];
    TLInt[] ezBug5 = new TLInt[1];
    ezBug5[0] = u;
    SBMath.lCopy(ezBug5, A);
    u = ezBug5[0];
    TLInt[] ezBug6 = new TLInt[1];
    ezBug6[0] = v;
    SBMath.lCopy(ezBug6, modulus);
    v = ezBug6[0];

    TLInt[] ezBug7 = new TLInt[1];
    ezBug7[0] = x1;
    fpOne(ezBug7, modulus);
    x1 = ezBug7[0];
    TLInt[] ezBug8 = new TLInt[1];
    ezBug8[0] = x2;
    fpZero(ezBug8, modulus);
    x2 = ezBug8[0];
    // The loop keeps x1 * A ≡ u and x2 * A ≡ v (mod modulus), so when either u or v reaches 1, its
    // x is the inverse. If A shares a factor with modulus, u and v never reach 1 and the loop does
    // not end. A = 0 keeps u even forever.
    while ((!fpIsOne(u, modulus)) && (!fpIsOne(v, modulus)))
    {
      while (SBMath.lIsEven(u))
      {
        TLInt[] ezBug9 = new TLInt[1];
        ezBug9[0] = u;
        fpDiv2(u, modulus, ezBug9);
        u = ezBug9[0];;
        TLInt[] ezBug10 = new TLInt[1];
        ezBug10[0] = x1;
        fpDiv2(x1, modulus, ezBug10);
        x1 = ezBug10[0];
      }
      while (SBMath.lIsEven(v))
      {
        TLInt[] ezBug11 = new TLInt[1];
        ezBug11[0] = v;
        fpDiv2(v, modulus, ezBug11);
        v = ezBug11[0];
        TLInt[] ezBug12 = new TLInt[1];
        ezBug12[0] = x2;
        fpDiv2(x2, modulus, ezBug12);
        x2 = ezBug12[0];
      }
      // The smaller of u and v is subtracted from the larger, so both stay positive and odd minus
      // odd makes the difference even. This ensures the halving loops make progress on the next
      // pass.
      if (fpCmp(u, v, modulus) < 0)
      {
        TLInt[] ezBug13 = new TLInt[1];
        ezBug13[0] = v;
        fpSub(v, u, modulus, ezBug13);
        v = ezBug13[0];
        TLInt[] ezBug14 = new TLInt[1];
        ezBug14[0] = x2;
        fpSub(x2, x1, modulus, ezBug14);
        x2 = ezBug14[0];
      }
      else
      {
        TLInt[] ezBug15 = new TLInt[1];
        ezBug15[0] = u;
        fpSub(u, v, modulus, ezBug15);
        u = ezBug15[0];
        TLInt[] ezBug16 = new TLInt[1];
        ezBug16[0] = x1;
        fpSub(x1, x2, modulus, ezBug16);
        x1 = ezBug16[0];
      }
    }
    // The loop stops when u or v is 1. If u is not 1, v must be, so x2 holds the result.
    if (!fpIsOne(u, modulus))
    {
      TLInt[] ezBug17 = new TLInt[1];
      ezBug17[0] = B[0];
      SBMath.lCopy(ezBug17, x2);
      B[0] = ezBug17[0];
    }
    else
    {
      TLInt[] ezBug18 = new TLInt[1];
      ezBug18[0] = B[0];
      SBMath.lCopy(ezBug18, x1);
      B[0] = ezBug18[0];
    }
    // Length is forced to the modulus length so that later fixed-width digit loops see every
    // digit.
    B[0].Length = modulus.Length;
    TLInt[] ezBug19 = new TLInt[1];
    ezBug19[0] = u;
    SBMath.lDestroy(ezBug19);
    u = ezBug19[0];
    TLInt[] ezBug20 = new TLInt[1];
    ezBug20[0] = v;
    SBMath.lDestroy(ezBug20);
    v = ezBug20[0];
    TLInt[] ezBug21 = new TLInt[1];
    ezBug21[0] = x1;
    SBMath.lDestroy(ezBug21);
    x1 = ezBug21[0];
    TLInt[] ezBug22 = new TLInt[1];
    ezBug22[0] = x2;
    SBMath.lDestroy(ezBug22);
    x2 = ezBug22[0];
  }
  // C := A / B modulo modulus
  public static final void fpDiv(TLInt A, TLInt B, TLInt modulus, TLInt[] C, int progressSize)
  {
    TLInt[] ezBug23 = new TLInt[1];
    SBMath.lCreate(ezBug23);
    TLInt u = ezBug23[0];
    TLInt[] ezBug24 = new TLInt[1];
    SBMath.lCreate(ezBug24);
    TLInt v = ezBug24[0];
    TLInt[] ezBug25 = new TLInt[1];
    SBMath.lCreate(ezBug25);
    TLInt x1 = ezBug25[0];
    TLInt[] ezBug26 = new TLInt[1];
    SBMath.lCreate(ezBug26);
    TLInt x2 = ezBug26[0];
    TLInt[] ezBug27 = new TLInt[1];
    ezBug27[0] = u;
    SBMath.lCopy(ezBug27, B);
    u = ezBug27[0];

    TLInt[] ezBug28 = new TLInt[1];
    ezBug28[0] = v;
    SBMath.lCopy(ezBug28, modulus);
    v = ezBug28[0];
    TLInt[] ezBug29 = new TLInt[1];
    ezBug29[0] = x1;
    SBMath.lCopy(ezBug29, A);
    x1 = ezBug29[0];
    TLInt[] ezBug30 = new TLInt[1];
    ezBug30[0] = x2;
    fpZero(ezBug30, modulus);
    x2 = ezBug30[0];
    // This is the same loop as fpInv, but x1 starts at A instead of 1. The invariants become x1 *
    // B ≡ A * u and x2 * B ≡ A * v, so the x that pairs with the 1 is A / B. B must be invertible
    // modulo modulus.
    while ((!fpIsOne(u, modulus)) && (!fpIsOne(v, modulus)))
    {
      while (SBMath.lIsEven(u))
      {
        TLInt[] ezBug31 = new TLInt[1];
        ezBug31[0] = u;
        fpDiv2(u, modulus, ezBug31);
        u = ezBug31[0];
        TLInt[] ezBug32 = new TLInt[1];
        ezBug32[0] = x1;
        fpDiv2(x1, modulus, ezBug32);
        x1 = ezBug32[0];
      }
      while (SBMath.lIsEven(v))
      {
        TLInt[] ezBug33 = new TLInt[1];
        ezBug33[0] = v;
        fpDiv2(v, modulus, ezBug33);
        v = ezBug33[0];
        TLInt[] ezBug34 = new TLInt[1];
        ezBug34[0] = x2;
        fpDiv2(x2, modulus, ezBug34);
        x2 = ezBug34[0];
      }
      if (fpCmp(u, v, modulus) < 0)
      {
        TLInt[] ezBug35 = new TLInt[1];
        ezBug35[0] = v;
        fpSub(v, u, modulus, ezBug35);
        v = ezBug35[0];
        TLInt[] ezBug36 = new TLInt[1];
        ezBug36[0] = x2;
        fpSub(x2, x1, modulus, ezBug36);
        x2 = ezBug36[0];
      }
      else
      {
        TLInt[] ezBug37 = new TLInt[1];
        ezBug37[0] = u;
        fpSub(u, v, modulus, ezBug37);
        u = ezBug37[0];
        TLInt[] ezBug38 = new TLInt[1];
        ezBug38[0] = x1;
        fpSub(x1, x2, modulus, ezBug38);
        x1 = ezBug38[0];
      }
    }
    if (!fpIsOne(u, modulus))
    {
      TLInt[] ezBug39 = new TLInt[1];
      ezBug39[0] = C[0];
      SBMath.lCopy(ezBug39, x2);
      C[0] = ezBug39[0];
    }
    else
    {
      TLInt[] ezBug40 = new TLInt[1];
      ezBug40[0] = C[0];
      SBMath.lCopy(ezBug40, x1);
      C[0] = ezBug40[0];
    }
    C[0].Length = modulus.Length;
    TLInt[] ezBug41 = new TLInt[1];
    ezBug41[0] = u;
    SBMath.lDestroy(ezBug41);
    u = ezBug41[0];
    TLInt[] ezBug42 = new TLInt[1];
    ezBug42[0] = v;
    SBMath.lDestroy(ezBug42);
    v = ezBug42[0];
    TLInt[] ezBug43 = new TLInt[1];
    ezBug43[0] = x1;
    SBMath.lDestroy(ezBug43);
    x1 = ezBug43[0];
    TLInt[] ezBug44 = new TLInt[1];
    ezBug44[0] = x2;
    SBMath.lDestroy(ezBug44);
    x2 = ezBug44[0];
  }
  final static void fpExp(TLInt A, TLInt X, TLInt modulus, TLInt[] B)
  {
    TLInt[] ezBug45 = new TLInt[1];
    ezBug45[0] = B[0];
    TSBMathProgressFunc eduBug1=new TSBMathProgressFunc();
    // lmModPower may return a result shorter than the modulus. The digits above it are cleared so
    // that fixed-width fp routines do not read stale data.
    SBMath.lmModPower(A, X, modulus, ezBug45, eduBug1, null, false);
    B[0] = ezBug45[0];

    // zero the digits above the result up to the modulus length
    int i_limit_ = modulus.Length - 1;
    int i = B[0].Length;
    if (i <= i_limit_)
    do
    {
      B[0].Digits[i] = 0;
      i = i + 1; } while (i <= i_limit_);
    B[0].Length = modulus.Length;
  }
  /**
   * Computes the Lucas pair U_X and V_X for parameters P and Q modulo modulus, using left-to-right
   * binary doubling on X. It returns false without running the ladder when the discriminant is
   * zero. U and V then hold 1 and P.
   */
  final static boolean fpLucasSequence(TLInt X, TLInt P, TLInt Q, TLInt modulus, TLInt[] U, TLInt[] V, int progressSize)
  {
    boolean Result = false;
    TLInt[] ezBug46 = new TLInt[1];
    SBMath.lCreate(ezBug46);
    TLInt d = ezBug46[0];
    TLInt[] ezBug47 = new TLInt[1];
    SBMath.lCreate(ezBug47);
    TLInt dTemp = ezBug47[0];
    TLInt[] ezBug48 = new TLInt[1];
    SBMath.lCreate(ezBug48);
    TLInt tempVal = ezBug48[0];
    TLInt[] ezBug49 = new TLInt[1];
    SBMath.lCreate(ezBug49);
    TLInt t1 = ezBug49[0];
    TLInt[] ezBug50 = new TLInt[1];
    SBMath.lCreate(ezBug50);
    TLInt t2 = ezBug50[0];
    try
    {
      TLInt[] ezBug51 = new TLInt[1];
      ezBug51[0] = U[0];
      // U_1 = 1 and V_1 = P is the starting state for the leading bit of X.
      fpOne(ezBug51, modulus);
      U[0] = ezBug51[0];

      TLInt[] ezBug52 = new TLInt[1];
      ezBug52[0] = V[0];
      SBMath.lCopy(ezBug52, P);
      V[0] = ezBug52[0];

      // d := P * P - 4 * Q
      TLInt[] ezBug53 = new TLInt[1];
      ezBug53[0] = d;
      fpSqr(P, modulus, tempVal, dTemp, ezBug53, progressSize);
      d = ezBug53[0];
      TLInt[] ezBug54 = new TLInt[1];
      ezBug54[0] = tempVal;
      fpAdd(Q, Q, modulus, ezBug54);
      tempVal = ezBug54[0];
      TLInt[] ezBug55 = new TLInt[1];
      ezBug55[0] = tempVal;
      fpAdd(tempVal, tempVal, modulus, ezBug55);
      tempVal = ezBug55[0];
      TLInt[] ezBug56 = new TLInt[1];
      ezBug56[0] = d;
      fpSub(d, tempVal, modulus, ezBug56);
      d = ezBug56[0];
      // A zero discriminant is rejected, and the result stays false.
      if (!fpIsZero(d, modulus))
      {
        // The top bit of X is already accounted for by the U_1, V_1 start, so scanning begins one
        // bit below it. If X is 1 or 0, no step runs and the result is U = 1, V = P.
        int bit = SBMath.lBitCount(X) - 2;
        if (bit >= 0)
        do
        {
          // t1:= u * u * d;
          TLInt[] ezBug57 = new TLInt[1];
          ezBug57[0] = t2;
          // This is the doubling step: U_2k = U*V and V_2k = (V^2 + d*U^2) / 2. Both are computed
          // from the old U and V before either is overwritten.
          fpSqr(U[0], modulus, tempVal, dTemp, ezBug57, progressSize);
          t2 = ezBug57[0];
          TLInt[] ezBug58 = new TLInt[1];
          ezBug58[0] = t1;
          fpMul(t2, d, modulus, tempVal, dTemp, ezBug58, progressSize);
          t1 = ezBug58[0];
          // t2:= v * v;
          TLInt[] ezBug59 = new TLInt[1];
          ezBug59[0] = t2;
          fpSqr(V[0], modulus, tempVal, dTemp, ezBug59, progressSize);
          t2 = ezBug59[0];
          // t2:= (t2 + t1) / 2;
          TLInt[] ezBug60 = new TLInt[1];
          ezBug60[0] = tempVal;
          fpAdd(t2, t1, modulus, ezBug60);
          tempVal = ezBug60[0];
          TLInt[] ezBug61 = new TLInt[1];
          ezBug61[0] = t2;
          // The halving is exact modulo an odd modulus because fpDiv2 adds modulus when the value
          // is odd.
          fpDiv2(tempVal, modulus, ezBug61);
          t2 = ezBug61[0];
          // t1:= (u * v) mod p;
          TLInt[] ezBug62 = new TLInt[1];
          ezBug62[0] = t1;
          fpMul(U[0], V[0], modulus, tempVal, dTemp, ezBug62, progressSize);
          t1 = ezBug62[0];
          // u:= t1;
          TLInt[] ezBug63 = new TLInt[1];
          ezBug63[0] = U[0];
          SBMath.lCopy(ezBug63, t1);
          U[0] = ezBug63[0];
          // v:= t2;
          TLInt[] ezBug64 = new TLInt[1];
          ezBug64[0] = V[0];
          SBMath.lCopy(ezBug64, t2);
          V[0] = ezBug64[0];
          // A set bit adds one step: U_(k+1) = (P*U + V) / 2 and V_(k+1) = (P*V + d*U) / 2. Both
          // products use U and V from before this step, so the copies into U and V come last.
          if (SBMath.lBitIsSet(X, bit))
          {
            // tempVal:= (d * u + P * v);
            TLInt[] ezBug65 = new TLInt[1];
            ezBug65[0] = t2;
            fpMul(d, U[0], modulus, tempVal, dTemp, ezBug65, progressSize);
            t2 = ezBug65[0];
            TLInt[] ezBug66 = new TLInt[1];
            ezBug66[0] = t1;
            fpMul(P, V[0], modulus, tempVal, dTemp, ezBug66, progressSize);
            t1 = ezBug66[0];
            TLInt[] ezBug67 = new TLInt[1];
            ezBug67[0] = tempVal;
            fpAdd(t1, t2, modulus, ezBug67);
            tempVal = ezBug67[0];
            // t1:= tempVal / 2;
            TLInt[] ezBug68 = new TLInt[1];
            ezBug68[0] = t1;
            fpDiv2(tempVal, modulus, ezBug68);
            t1 = ezBug68[0];

            // t2:= (P * u + v) / 2;
            TLInt[] ezBug69 = new TLInt[1];
            ezBug69[0] = t2;
            fpMul(P, U[0], modulus, tempVal, dTemp, ezBug69, progressSize);
            t2 = ezBug69[0];

            TLInt[] ezBug70 = new TLInt[1];
            ezBug70[0] = tempVal;
            fpAdd(t2, V[0], modulus, ezBug70);
            tempVal = ezBug70[0];

            TLInt[] ezBug71 = new TLInt[1];
            ezBug71[0] = t2;
            fpDiv2(tempVal, modulus, ezBug71);
            t2 = ezBug71[0];

            TLInt[] ezBug72 = new TLInt[1];
            ezBug72[0] = U[0];
            SBMath.lCopy(ezBug72, t2);
            U[0] = ezBug72[0];

            TLInt[] ezBug73 = new TLInt[1];
            ezBug73[0] = V[0];
            SBMath.lCopy(ezBug73, t1);
            V[0] = ezBug73[0];
          }
          bit = bit - 1;
        } while (bit >= 0);
        Result = true;
      }
    }
    finally
    {
      TLInt[] ezBug74 = new TLInt[1];
      ezBug74[0] = d;
      SBMath.lDestroy(ezBug74);
      d = ezBug74[0];
      TLInt[] ezBug75 = new TLInt[1];
      ezBug75[0] = dTemp;
      SBMath.lDestroy(ezBug75);
      dTemp = ezBug75[0];
      TLInt[] ezBug76 = new TLInt[1];
      ezBug76[0] = tempVal;
      SBMath.lDestroy(ezBug76);
      tempVal = ezBug76[0];
      TLInt[] ezBug77 = new TLInt[1];
      ezBug77[0] = t1;
      SBMath.lDestroy(ezBug77);
      t1 = ezBug77[0];
      TLInt[] ezBug78 = new TLInt[1];
      ezBug78[0] = t2;
      SBMath.lDestroy(ezBug78);
      t2 = ezBug78[0];
    }
    return Result;
  }
}
