package obnorix.Base;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public final class SBMath { 
  static int[] SmallPrimes;

  public static final void lmMul( TLInt Arg1, TLInt Arg2, TLInt ArgM, TLInt[] Res ) throws EElMathException {
    // Every operand is limited to 768 digits, the fixed capacity of a TLInt buffer.
    if ( Arg1.Length > 768 || Arg2.Length > 768 || ArgM.Length > 768 ) {
      throw new EElMathException( "Number too large" );
    }
    TLInt[] workRef = new TLInt[1];
    lCreate( workRef );
    TLInt work = workRef[0];
    TLInt[] radixRef = new TLInt[1];
    lCreate( radixRef );
    TLInt radixBuf = radixRef[0];
    TLInt[] inverseRef = new TLInt[1];
    lCreate( inverseRef );
    TLInt inverseBuf = inverseRef[0];
    TLInt resBuf = Res[0];
    work.Digits[0] = ArgM.Digits[0];
    // radix 2^32
    TLInt[] initRef = { radixBuf };
    lInit( initRef, "100000000" );
    TLInt termM = initRef[0];
    TLInt[] accRef = { resBuf };
    TLInt[] invRef = { inverseBuf };
    // The inverse of the lowest modulus digit modulo the radix is returned in the second output.
    // The Montgomery factor below is derived from it.
    lgcd( work, termM, accRef, invRef );
    TLInt acc = accRef[0];
    TLInt sum = invRef[0];
    // Montgomery factor taken from the inverse of the lowest modulus digit
    long mn = 4294967295L - ( sum.Digits[0] & 0xFFFFFFFFL );
    acc.Digits[0] = 0;
    acc.Length = 1;

    // digits of Arg1 are walked with an unsigned bound
    int limit = Arg1.Length ^ 0x80000000;
    if ( limit >= -2147483647 ) {
      int i = 0;
      while ( true ) {
        int next = i + 1;
        // Each step adds x_i * y_0 to the low accumulator digit. It then derives u from that sum
        // and mn, and adds x_i * Arg2 + u * ArgM before dropping one digit.
        work.Digits[0] = Arg1.Digits[i];
        work.Length = 1;
        int y0 = Arg2.Digits[0];
        TLInt[] productRef = { termM };
        lMultSh( work, y0, productRef );
        TLInt product = productRef[0];
        work.Digits[0] = acc.Digits[0];
        TLInt[] lowSumRef = { sum };
        lAdd( product, work, lowSumRef );
        TLInt lowSum = lowSumRef[0];
        TLInt[] uRef = { work };
        lMultSh( lowSum, (int) mn, uRef );
        TLInt uTerm = uRef[0];
        long u = uTerm.Digits[0] & 0xFFFFFFFFL;
        int xi = Arg1.Digits[i];
        TLInt[] termYRef = { uTerm };
        lMultSh( Arg2, xi, termYRef );
        TLInt termY = termYRef[0];
        TLInt[] termMRef = { product };
        lMultSh( ArgM, (int) u, termMRef );
        termM = termMRef[0];
        TLInt[] sumRef = { lowSum };
        lAdd( acc, termY, sumRef );
        sum = sumRef[0];
        TLInt[] workSumRef = { termY };
        lAdd( sum, termM, workSumRef );
        work = workSumRef[0];
        TLInt[] shiftRef = { acc };
        // The low 32 bits of acc + termY + termM are discarded by this shift. The quotient carries
        // into the next step.
        lShrNum( work, shiftRef, 32 );
        acc = shiftRef[0];
        if ( limit <= ( next ^ 0x80000000 ) ) {
          break;
        }
        i = next;
      }
    }

    // The result is reduced by repeated subtraction until it no longer exceeds ArgM. The buffers
    // are swapped so no new TLInt is allocated.
    while ( lGreater( acc, ArgM ) ) {
      TLInt[] diffRef = { work };
      lSub( acc, ArgM, diffRef );
      TLInt[] swapA = { diffRef[0] };
      TLInt[] swapB = { acc };
      lSwap( swapA, swapB );
      work = swapA[0];
      acc = swapB[0];
    }
    Res[0] = acc;

    TLInt[] destroyWork = { work };
    lDestroy( destroyWork );
    TLInt[] destroyTermM = { termM };
    lDestroy( destroyTermM );
    TLInt[] destroySum = { sum };
    lDestroy( destroySum );
  } 

  public static final void lMultSh( TLInt Arg, int Multiplier, TLInt[] Res ) {
    try {
      if ( Arg.Length > 768 ) {
        throw new EElMathException( "Number too large" );
      }
      int len = Arg.Length;
      int carry;
      if ( len >= 1 ) {
        int i = 0;
        carry = 0;
        while ( true ) {
          int next = i + 1;
          // The product of two 32-bit values plus a 32-bit carry is at most 2^64 - 2^32. It cannot
          // overflow the unsigned 64-bit value.
          long v = ( carry & 0xFFFFFFFFL ) + ( Multiplier & 0xFFFFFFFFL ) * ( Arg.Digits[i] & 0xFFFFFFFFL );
          // unsigned comparison: v fits into one digit
          if ( ( 0x8000000000000000L ^ v ) <= -9223372032559808513L ) {
            carry = 0;
          } else {
            carry = (int) ( v >>> 32 );
            v &= 0xFFFFFFFFL;
          }
          Res[0].Digits[i] = (int) v;
          if ( len <= next ) {
            break;
          }
          i = next;
        }
      } else {
        carry = 0;
      }
      if ( carry == 0 ) {
        Res[0].Length = Arg.Length;
      } else {
        // The carry needs one extra digit, so a full 768-digit input cannot grow.
        if ( Arg.Length >= 768 ) {
          throw new EElMathException( "Number too large" );
        }
        Res[0].Digits[Arg.Length] = carry;
        Res[0].Length = Arg.Length + 1;
      }
      int n = Res[0].Length;
      // Trailing zero digits are trimmed, but at least one digit always remains so that zero has
      // length 1.
      while ( true ) {
        int prev = n - 1;
        if ( Res[0].Digits[prev] != 0 || n <= 1 ) {
          Res[0].Length = n;
          return;
        }
        n = prev;
      }
    } catch ( Throwable e ) {
      throw rethrow$( e );
    }
  }

  public static final void lDivSh( TLInt Arg, int Divisor, TLInt[] Quotient, TLInt[] Remainder ) {
    try {
      if ( Arg.Length > 768 ) {
        throw new EElMathException( "Number too large" );
      }
      if ( Divisor == 0 ) {
        throw new EElMathException( "Division by zero" );
      }
      // The quotient starts with the dividend's length and is trimmed afterwards. The remainder
      // always fits in a single digit.
      Quotient[0].Length = Arg.Length;
      int len = Arg.Length;
      long rem = 0L;
      if ( len >= 1 ) {
        // Digits are processed from most to least significant. Because rem is always below
        // Divisor, (rem << 32) + digit stays inside 64 bits.
        for ( int j = len - 1; j >= 0; j-- ) {
          long dividend = ( rem << 32 ) + ( Arg.Digits[j] & 0xFFFFFFFFL );
          long divisor = Divisor & 0xFFFFFFFFL;
          Quotient[0].Digits[j] = (int) system.fpc_div_qword( divisor, dividend );
          rem = system.fpc_mod_qword( divisor, dividend );
        }
      }
      TLInt[] trimRef = { Quotient[0] };
      lTrim( trimRef );
      Quotient[0] = trimRef[0];
      Remainder[0].Digits[0] = (int) rem;
      Remainder[0].Length = 1;
    } catch ( Throwable e ) {
      throw rethrow$( e );
    }
  }

  /**
   * Res needs LArg1plus1 + 1 digits of room. mn must be minus the inverse of Arg3's lowest digit
   * modulo 2^32, so that each step zeroes the low digit. For example, a modulus of 2 digits uses
   * Res digits 0 to 2.
   */
  static final void lmMontgomeryMul( TLInt Arg1, TLInt Arg2, TLInt Arg3, TLInt[] Res, int mn, int LArg1plus1 ) throws EElMathException {
    if ( Arg1.Length > 768 || Arg2.Length > 768 || Arg3.Length > 768 || LArg1plus1 >= 768 ) {
      throw new EElMathException( "Number too large" );
    }
    if ( lNull( Arg3 ) ) {
      throw new EElMathException( "Division by zero" );
    }

    int v1 = LArg1plus1 + 1;
    for ( int i = 0; i < v1; i++ ) {
      Res[0].Digits[i] = 0;
    }

    int B_x0 = Arg2.Digits[0];

    for ( int d = 0; d < LArg1plus1; d++ ) {
      int a = Arg1.Digits[d];
      // u is computed modulo 2^32 from the current low digit. Adding u * Arg3 then makes that
      // digit a multiple of the radix, so it can be dropped.
      int u = mn * ( Res[0].Digits[0] + a * B_x0 );
      long b0 = Arg2.Digits[0] & 0xFFFFFFFFL;
      long aU = a & 0xFFFFFFFFL;
      long prodB = b0 * aU;
      long uU = u & 0xFFFFFFFFL;
      long prodM = ( Arg3.Digits[0] & 0xFFFFFFFFL ) * uU;
      long low = ( prodB & 0xFFFFFFFFL ) + ( prodM & 0xFFFFFFFFL ) + ( Res[0].Digits[0] & 0xFFFFFFFFL );
      long carry = ( prodM >>> 32 ) + ( ( low >>> 32 ) + ( prodB >>> 32 ) );
      int carryLo = (int) carry;
      int carryHi = (int) ( carry >>> 32 );

      for ( int j = 1; j < LArg1plus1; j++ ) {
        long termB = ( Arg2.Digits[j] & 0xFFFFFFFFL ) * aU;
        long termM = ( Arg3.Digits[j] & 0xFFFFFFFFL ) * uU;
        long digit = ( carryLo & 0xFFFFFFFFL )
            + ( ( termB & 0xFFFFFFFFL ) + ( termM & 0xFFFFFFFFL ) + ( Res[0].Digits[j] & 0xFFFFFFFFL ) );
        // Writing to j - 1 performs the division by the radix while accumulating. The carry is
        // held as two 32-bit halves because three products can exceed 64 bits.
        Res[0].Digits[j - 1] = (int) digit;
        long next = ( carryHi & 0xFFFFFFFFL ) + ( ( termM >>> 32 ) + ( ( digit >>> 32 ) + ( termB >>> 32 ) ) );
        carryLo = (int) next;
        carryHi = (int) ( next >>> 32 );
      }

      long top = ( carryLo & 0xFFFFFFFFL ) + ( Res[0].Digits[LArg1plus1] & 0xFFFFFFFFL );
      Res[0].Digits[LArg1plus1 - 1] = (int) top;
      Res[0].Digits[LArg1plus1] = (int) ( ( top >>> 32 ) + ( carryHi & 0xFFFFFFFFL ) );
    }

    Res[0].Length = v1;

    TLInt[] r = { Res[0] };
    lTrim( r );
    Res[0] = r[0];

    // reduce once if the result is above the modulus
    if ( lGreater( Res[0], Arg3 ) ) {
      TLInt t = Res[0];
      TLInt[] subRef = { t };
      lSub( t, Arg3, subRef );
      Res[0] = subRef[0];
    }
    // Length is forced back to the fixed width so later loops over exactly LArg1plus1 digits see
    // zero padding.
    Res[0].Length = LArg1plus1;
  }

  public static final void lmModPower( TLInt Arg, TLInt Power, TLInt Modulus, TLInt[] Res, TSBMathProgressFunc ProgressFunc, TObject ProgressExternalObject, boolean RaiseOnCancel ) {
    try {
      TSBMathProgressFunc MathProgressFunc = new TSBMathProgressFunc();
      ProgressFunc.fpcDeepCopy( MathProgressFunc );

      if ( ( Arg.Length > 768 ) || ( Power.Length > 768 ) || ( Modulus.Length > 768 ) ) {
        throw new EElMathException( "Number too large" );
      }

      if ( lNull( Modulus ) ) {
        throw new EElMathException( "Division by zero" );
      }

      TLInt[] radixRef = new TLInt[1];
      lCreate( radixRef );
      TLInt radix = radixRef[0];
      TLInt[] m0Ref = new TLInt[1];
      lCreate( m0Ref );
      TLInt m0 = m0Ref[0];
      TLInt[] yBufRef = new TLInt[1];
      lCreate( yBufRef );
      TLInt yBuf = yBufRef[0];
      TLInt[] xBufRef = new TLInt[1];
      lCreate( xBufRef );
      TLInt xBuf = xBufRef[0];

      // Only an odd modulus is handled. For an even modulus Res is left as it was passed in.
      if ( !lIsEven( Modulus ) ) {
        // radix = 2^32
        radix.Length = 2;
        radix.Digits[0] = 0;
        radix.Digits[1] = 1;
        m0.Digits[0] = Modulus.Digits[0];

        TLInt[] gcdXRef = { xBuf };
        TLInt[] gcdYRef = { yBuf };
        lgcd( m0, radix, gcdXRef, gcdYRef );
        TLInt gcdX = gcdXRef[0];
        TLInt gcdY = gcdYRef[0];
        // mn is the negated inverse of the lowest modulus digit modulo 2^32, as lmMontgomeryMul
        // expects.
        int mn = 0 - gcdY.Digits[0];

        int len = Modulus.Length;
        // radix becomes 2^(32 * len)
        radix.Length = len + 1;
        radix.Digits[radix.Length - 1] = 1;
        for ( int i = 0; i < len; i++ ) {
          radix.Digits[i] = 0;
        }
        // The input is zero padded in place up to the modulus length, so the caller's Arg is
        // modified.
        for ( int i = Arg.Length; i < len; i++ ) {
          Arg.Digits[i] = 0;
        }

        TLInt[] rModMRef = { m0 };
        lModEx( radix, Modulus, rModMRef );
        TLInt rModM = rModMRef[0];
        TLInt[] productRef = { gcdY };
        // argMont = Arg * R mod Modulus, where R = 2^(32 * len). This puts Arg into Montgomery
        // form.
        lMult( rModM, Arg, productRef );
        TLInt product = productRef[0];
        TLInt[] argMontRef = { gcdX };
        lModEx( product, Modulus, argMontRef );
        TLInt argMont = argMontRef[0];
        for ( int i = argMont.Length; i < len; i++ ) {
          argMont.Digits[i] = 0;
        }
        argMont.Length = len;

        TLInt[] accRef = { rModM };
        lCopy( accRef, argMont );
        TLInt acc = accRef[0];

        // Bits are processed from the one below the highest set bit down to bit 0. The highest bit
        // is covered by starting acc at argMont.
        int nb2s = lBitCount( Power );
        if ( nb2s - 1 >= 1 ) {
          do {
            nb2s--;
            // Cancellation is checked once per exponent bit. On a silent cancel the method returns
            // with Res unchanged and the buffers not destroyed.
            if ( mathOperationCanceled( MathProgressFunc, ProgressExternalObject ) ) {
              if ( RaiseOnCancel ) {
                throw new EElMathException( "Mathematical operation canceled" );
              }
              return;
            }
            TLInt[] squareRef = { product };
            lmMontgomeryMul( acc, acc, Modulus, squareRef, mn, len );
            product = squareRef[0];
            // On a zero bit only the square is kept. On a one bit the square is multiplied by the
            // base as well.
            if ( lGetBit( Power, nb2s ) != 1 ) {
              TLInt[] swapA = { acc };
              TLInt[] swapB = { product };
              lSwap( swapA, swapB );
              acc = swapA[0];
              product = swapB[0];
            } else {
              TLInt[] mulRef = { acc };
              lmMontgomeryMul( product, argMont, Modulus, mulRef, mn, len );
              acc = mulRef[0];
            }
          } while ( nb2s > 1 );
        }

        // multiply by one to leave the Montgomery form
        product.Length = 1;
        product.Digits[0] = 1;
        for ( int i = 1; i < len; i++ ) {
          product.Digits[i] = 0;
        }
        TLInt[] resRef = { Res[0] };
        // Multiplying by 1 in Montgomery form yields acc * R^-1 mod Modulus, the ordinary result.
        lmMontgomeryMul( acc, product, Modulus, resRef, mn, len );
        Res[0] = resRef[0];
        TLInt[] trimRef = { Res[0] };
        lTrim( trimRef );
        Res[0] = trimRef[0];

        TLInt[] destroyRadix = { radix };
        lDestroy( destroyRadix );
        TLInt[] destroyAcc = { acc };
        lDestroy( destroyAcc );
        TLInt[] destroyProduct = { product };
        lDestroy( destroyProduct );
        TLInt[] destroyArgMont = { argMont };
        lDestroy( destroyArgMont );
      }
    } catch ( Throwable e ) {
      throw rethrow$( e );
    }
  }   

  public static final boolean lIsPrime( final TLInt Arg, TSBMathProgressFunc ProgressFunc, TObject ProgressExternalObject, boolean RaiseOnCancel ) {
    try {
      TSBMathProgressFunc MathProgressFunc = new TSBMathProgressFunc();
      ProgressFunc.fpcDeepCopy( MathProgressFunc );
      if ( Arg.Length > 768 ) {
        throw new EElMathException( "Number too large" );
      }
      boolean Result = false;
      int i = -1;
      int r = 0;

      // Trial division uses SmallPrimes[0..511]. A zero remainder returns false, including when
      // Arg is itself one of those primes.
      do {
        i++;
        int[] rRef = { r };
        lModSh( Arg, SmallPrimes[i], rRef );
        r = rRef[0];
        if ( r == 0 ) {
          return Result;
        }
      } while ( i < 511 );

      int j = 0;
      // Eight Rabin-Miller rounds with fresh random bases must all pass. A cancel inside a round
      // either raises or reports not prime.
      while ( true ) {
        j++;
        try {
          if ( !lRabinMillerPrimeTest( Arg, MathProgressFunc, ProgressExternalObject, true ) ) {
            return Result;
          }
          if ( 8 <= j ) {
            return true;
          }
        } catch ( Exception e ) {
          if ( SBBaseClasses.defaultExceptionHandler( e, "" ) ) {
            throw e;
          }
          if ( RaiseOnCancel ) {
            throw new EElMathException( "Mathematical operation canceled" );
          }
          return Result;
        }
      }
    } catch ( Throwable e ) {
      throw rethrow$( e );
    }
  } 

  public static final boolean lRabinMillerPrimeTest( final TLInt Arg, TSBMathProgressFunc ProgressFunc, TObject ProgressExternalObject, boolean RaiseOnCancel ) throws EElMathException 
  {
    TSBMathProgressFunc MathProgressFunc = new TSBMathProgressFunc();
    ProgressFunc.fpcDeepCopy( MathProgressFunc );

    if ( Arg.Length > 768 ) {
      throw new EElMathException( "Number too large" );
    }

    boolean Result = true;

    TLInt[] subRef = new TLInt[1];
    lCreate( subRef );
    TLInt subBuf = subRef[0];
    TLInt[] workRef = new TLInt[1];
    lCreate( workRef );
    TLInt work = workRef[0];
    TLInt[] dRef = new TLInt[1];
    lCreate( dRef );
    TLInt dBuf = dRef[0];
    TLInt[] baseRef = new TLInt[1];
    lCreate( baseRef );
    TLInt base = baseRef[0];

    TLInt[] argMinusOneRef = { subBuf };
    lSub( Arg, work, argMinusOneRef );
    TLInt argMinusOne = argMinusOneRef[0];
    TLInt[] copyRef = { dBuf };
    lCopy( copyRef, argMinusOne );
    TLInt d = copyRef[0];

    // strip factors of two from d
    int n = 0;
    // After this loop Arg - 1 = d * 2^n with d odd.
    while ( lIsEven( d ) ) {
      TLInt[] shiftRef = { work };
      lShrNum( d, shiftRef, 1 );
      TLInt[] swapA = { shiftRef[0] };
      TLInt[] swapB = { d };
      lSwap( swapA, swapB );
      work = swapA[0];
      d = swapB[0];
      n++;
    }

    int len = lLength( Arg );
    // For a single-digit Arg the base is taken from 1 up to Arg - 1. A zero result is replaced by
    // Arg - 1 so the base is never 0.
    if ( len <= 1 ) {
      int r = SBRandom.sbRndGenerate( Arg.Digits[0] - 1 );
      base.Digits[0] = Arg.Digits[0] - r - 1;
      if ( base.Digits[0] == 0 ) {
        base.Digits[0] = Arg.Digits[0] - 1;
      }
    } else {
      TLInt[] generateRef = { base };
      lGenerate( generateRef, len - 1 );
      base = generateRef[0];
    }

    TLInt y;
    try {
      TLInt[] powerRef = { work };
      lmModPower( base, d, Arg, powerRef, MathProgressFunc, ProgressExternalObject, true );
      y = powerRef[0];
    } catch ( Exception e ) {
      if ( SBBaseClasses.defaultExceptionHandler( e, "" ) ) {
        throw e;
      }
      TLInt[] destroyBase = { base };
      lDestroy( destroyBase );
      TLInt[] destroyD = { d };
      lDestroy( destroyD );
      TLInt[] destroyWork = { work };
      lDestroy( destroyWork );
      TLInt[] destroyArgMinusOne = { argMinusOne };
      lDestroy( destroyArgMinusOne );
      if ( RaiseOnCancel ) {
        throw new EElMathException( "Mathematical operation canceled" );
      }
      return false;
    }

    // A base is accepted when d-th power is 1 or Arg - 1. Otherwise y is squared up to n - 1
    // times, looking for Arg - 1.
    if ( !lIsOne( y ) && !lEqual( y, argMinusOne ) ) {
      int j = 0;
      while ( true ) {
        // unsigned comparisons against the count of stripped factors
        int limit = n ^ 0x80000000;
        if ( limit <= ( j ^ 0x80000000 ) ) {
          TLInt[] destroyArgMinusOne = { argMinusOne };
          lDestroy( destroyArgMinusOne );
          TLInt[] destroyY = { y };
          lDestroy( destroyY );
          TLInt[] destroyD = { d };
          lDestroy( destroyD );
          TLInt[] destroyBase = { base };
          lDestroy( destroyBase );
          return false;
        }
        j++;
        // Once j reaches n without y hitting Arg - 1, the loop continues only to fall into the
        // false return above.
        if ( limit <= ( 0x80000000 ^ j ) || lEqual( y, argMinusOne ) ) {
          if ( !lEqual( y, argMinusOne ) ) {
            continue;
          }
          TLInt[] destroyBase = { base };
          lDestroy( destroyBase );
          TLInt[] destroyD = { d };
          lDestroy( destroyD );
          TLInt[] destroyY = { y };
          lDestroy( destroyY );
          TLInt[] destroyArgMinusOne = { argMinusOne };
          lDestroy( destroyArgMinusOne );
          return Result;
        }
        TLInt[] squareRef = { d };
        lMult( y, y, squareRef );
        d = squareRef[0];
        TLInt[] modRef = { y };
        lModEx( d, Arg, modRef );
        y = modRef[0];
      }
    }

    TLInt[] destroyBase = { base };
    lDestroy( destroyBase );
    TLInt[] destroyD = { d };
    lDestroy( destroyD );
    TLInt[] destroyY = { y };
    lDestroy( destroyY );
    TLInt[] destroyArgMinusOne = { argMinusOne };
    lDestroy( destroyArgMinusOne );
    return Result;
  }
 
}
