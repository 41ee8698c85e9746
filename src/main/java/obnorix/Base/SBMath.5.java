package obnorix.Base;

import org.freepascal.rtl.FpcPointerThreadVar;

public final class SBMath
{

	// ************** Montgomery modular reduction ***********************************
	public static final void lMontgomery(TLInt X, TLInt Y, TLInt Modulus, TLInt[] AResult)
	throws EElMathException
	{
		// Every operand is capped at 768 digits, matching the fixed digit capacity used throughout
		// this class; larger inputs are rejected before any work starts.
		if (X.Length > 768 ||
			Y.Length > 768 ||
			Modulus.Length > 768 )
			throw new EElMathException("Number too large");

		if (lNull(Modulus))
			throw new EElMathException("Division by zero");

		TLInt Remainder = null;
		{
			TLInt[] _t = new TLInt[1];
			lCreate(_t);
			Remainder = _t[0];
		}
		
		TLInt XX1 = null;
		{
			TLInt[] _t = new TLInt[1];
			lCreate(_t);
			XX1 = _t[0];
		}
		
		TLInt R = null;
		{
			TLInt[] _t = new TLInt[1];
			lCreate(_t);
			R = _t[0];
		}
		
		{
		   TLInt[] _o = new TLInt[1]; _o[0] = XX1; 
		      lCopy(_o, X); 
		   XX1 = _o[0]; 
		}

		{
		   TLInt[] _o = new TLInt[1]; _o[0] = Remainder; 
		      lZero(_o); 
		   Remainder = _o[0]; 
		}

		int lengthinbits = 0;
		// Each pass consumes one bit of X, least significant first, and halves Remainder;
		// lengthinbits records how many halvings must later be undone.
		while (!lNull(XX1))
		{
			lengthinbits++;
			if (lIsOdd(XX1))
			{
				TLInt[] _o = new TLInt[1]; _o[0] = R;
				lAdd(Remainder, Y, _o);
				TLInt[] _o1 = new TLInt[1]; _o1[0] = _o[0]; TLInt[] _o2 = new TLInt[1]; _o2[0] = Remainder; 
				  lSwap(_o1, _o2); 
				R = _o1[0];
				Remainder = _o2[0];
			}
			// Adding Modulus when Remainder is odd makes it even, so the following shift drops no
			// bit and the value stays congruent modulo an odd Modulus.
			if (lIsOdd(Remainder))
			{
				TLInt[] _o = new TLInt[1]; _o[0] = R;
				lAdd(Remainder, Modulus, _o);
				TLInt[] _o1 = new TLInt[1]; _o1[0] = _o[0]; TLInt[] _o2 = new TLInt[1]; _o2[0] = Remainder; 
				  lSwap(_o1, _o2); 
				R = _o1[0];
				Remainder = _o2[0];
			}
			{
			   TLInt[] _o = new TLInt[1]; _o[0] = Remainder; 
			      lShr(_o); 
			   Remainder = _o[0]; 
			}
			{
			   TLInt[] _o = new TLInt[1]; _o[0] = XX1; 
			      lShr(_o); 
			   XX1 = _o[0]; 
			}
		}

		// This subtraction is a single correction step; the lModEx call below finishes the
		// reduction.
		if (lGreater(Remainder, Modulus))
		{
			TLInt[] _o = new TLInt[1]; _o[0] = R;
			lSub(Remainder, Modulus, _o);
			TLInt LReduced = _o[0];
			{
			   TLInt[] _o1 = new TLInt[1]; _o1[0] = Remainder; TLInt[] _o2 = new TLInt[1]; _o2[0] = LReduced; 
			      lSwap(_o1, _o2); 
			   Remainder = _o1[0]; R = _o2[0]; 
			}
			
		}

		{
		   TLInt[] _o = new TLInt[1]; _o[0] = AResult[0];
		      lModEx(Remainder, Modulus, _o); AResult[0] = _o[0]; 
		}
		
		// The result is doubled once per bit of X, which exactly cancels the halving done in the
		// loop above, so the output is X*Y mod Modulus and not its Montgomery-scaled form.
		if (lengthinbits >= 1)
		{
			for (int i = 0; ; )
			{
				i++;

				{
				   TLInt[] _o = new TLInt[1]; _o[0] = AResult[0]; 
				      lShl(_o); AResult[0] = _o[0]; 
				}

				// After each doubling at most one subtraction keeps the value below twice Modulus,
				// because the value was already reduced before the shift.
				if (lGreater(AResult[0], Modulus))
				{
					TLInt LReduced;
					{
					   TLInt[] _o = new TLInt[1]; _o[0] = R;
					      lSub(AResult[0], Modulus, _o);
					   LReduced = _o[0]; 
					}
					
					{
					   TLInt[] _o1 = new TLInt[1]; _o1[0] = AResult[0]; TLInt[] _o2 = new TLInt[1]; _o2[0] = LReduced; 
					      lSwap(_o1, _o2); 
					   AResult[0] = _o1[0]; R = _o2[0]; 
					}
					
				}

				if (lengthinbits <= i)
					break;
			}
		}

		{
		   // R only ever holds scratch values that were swapped out, so it is freed together with
		   // the other temporaries.
		   TLInt[] _o = new TLInt[1]; _o[0] = R; 
		      lDestroy(_o); R = _o[0]; 
		}
		
		{
		   TLInt[] _o = new TLInt[1]; _o[0] = XX1; 
		      lDestroy(_o); XX1 = _o[0]; 
		}
		
		{
		   TLInt[] _o = new TLInt[1]; _o[0] = Remainder; 
		      lDestroy(_o); Remainder = _o[0]; 
		}
		
	}

	/**
	 * This exchanges only references, so no digits are copied; callers rely on it to move a
	 * freshly computed value into place and reuse the old buffer as scratch.
	 */
	public static final void lSwap(TLInt[] A, TLInt[] B)
	{
		TLInt T = A[0];
		A[0] = B[0];
		B[0] = T;
	}

	// ************** Modulo *********************************************************
	public static final void lMod(TLInt A, TLInt B, TLInt[] Value)
	throws EElMathException
	{
		if (A.Length > 768 ||
			B.Length > 768)
			throw new EElMathException("Number too large");

		if (lNull(B))
			throw new EElMathException("Division by zero");

{
		TLInt
			Remainder = null,
			Divr = null,
			SumRadix = null;
		{
			TLInt[] _t = new TLInt[1];
			lCreate(_t);
			Remainder = _t[0];
		}
		
		{
			TLInt[] _t = new TLInt[1];
			lCreate(_t);
			Divr = _t[0];
		}
		
		{
			TLInt[] _t = new TLInt[1];
			lCreate(_t);
			SumRadix = _t[0];
		}
		
		{
		   TLInt[] _o = new TLInt[1]; _o[0] = Remainder; 
		      lCopy(_o, B); 
		   Remainder = _o[0]; 
		}		
		
		{
		   TLInt[] _o = new TLInt[1]; _o[0] = Value[0]; 
		      lCopy(_o, A); Value[0] = _o[0]; 
		}
		
		// When A is not greater than B, Value already holds A and is returned unchanged, even if A
		// equals B.
		if (lGreater(Value[0], B))
		{
		{
		   TLInt[] _o = new TLInt[1]; _o[0] = Divr; 
		      lCopy(_o, Remainder); Divr = _o[0]; 
		}
		
			// This loop doubles Divr until it exceeds Value, keeping the previous power-of-two
			// multiple of B in Remainder.
			do
			{
			   {
			      TLInt[] _o1 = new TLInt[1]; _o1[0] = Remainder; TLInt[] _o2 = new TLInt[1]; _o2[0] = Divr; 
			         lSwap(_o1, _o2); 
			      Remainder = _o1[0]; Divr = _o2[0]; 
			   }
			   
			   {
			      TLInt[] _o = new TLInt[1]; _o[0] = SumRadix; 
			         lAdd(Divr, Remainder, _o); SumRadix = _o[0]; 
			   }

			   {
			     TLInt[] _o1 = new TLInt[1]; _o1[0] = SumRadix; TLInt[] _o2 = new TLInt[1]; _o2[0] = Divr; 
			        lSwap(_o1, _o2); SumRadix = _o1[0]; Divr = _o2[0]; 
			   }
			   
			} while (
				lGreater(Value[0], Divr));
			// This loop walks the multiples back down, subtracting each one that fits, like binary
			// long division. It stops once Remainder has been halved back below the original B.
			do
			{
				if (lGreater(Value[0], Remainder))
				{
				   {
				      TLInt[] _o = new TLInt[1]; _o[0] = SumRadix; 
				         lSub(Value[0], Remainder, _o); SumRadix = _o[0]; 
				   }

				   {
				      TLInt[] _o1 = new TLInt[1]; _o1[0] = SumRadix; TLInt[] _o2 = new TLInt[1]; _o2[0] = Value[0]; 
				         lSwap(_o1, _o2); SumRadix = _o1[0]; Value[0] = _o2[0]; 
				   }
				} else
				{
					// An exact match is zeroed here because lGreater is strict and the subtraction
					// branch does not handle equality.
					if (lEqual(Value[0], Remainder))
					{
					   TLInt[] _o = new TLInt[1]; _o[0] = Value[0]; 
					      lZero(_o); Value[0] = _o[0]; 
					}
				}

			   {
			      TLInt[] _o1 = new TLInt[1]; _o1[0] = Remainder; TLInt[] _o2 = new TLInt[1]; _o2[0] = Divr; 
			         lSwap(_o1, _o2); Remainder = _o1[0]; Divr = _o2[0]; 
			   }

			   {
			      TLInt[] _o = new TLInt[1]; _o[0] = SumRadix; 
			         lSub(Remainder, Divr, _o); SumRadix = _o[0]; 
			   }

			   {
			     TLInt[] _o1 = new TLInt[1]; _o1[0] = SumRadix; TLInt[] _o2 = new TLInt[1]; _o2[0] = Remainder; 
			        lSwap(_o1, _o2); SumRadix = _o1[0]; Remainder = _o2[0]; 
			   }		

			} while (!(
				lGreater(Remainder, Divr)));
		}

		{
			TLInt[] _t = new TLInt[1]; _t[0] = Remainder;
			lDestroy(_t);
			Remainder = _t[0];
		}
		
		{
			TLInt[] _t = new TLInt[1]; _t[0] = Divr;
			lDestroy(_t);
			Divr = _t[0];
		}
		
		{
			TLInt[] _t = new TLInt[1]; _t[0] = SumRadix;
			lDestroy(_t);
			SumRadix = _t[0];
		}					
	}
	}

	public static final void lbAddPowB(TLInt A, TLInt B, int K)
	throws EElMathException
	{
		// Calculates B := A + b^K
		if ((A.Length > 768) ||
			((K ^ 0x80000000) >= (768 ^ 0x80000000)))
			throw new EElMathException("Number too large");

		int i = 1;
		for (; (i ^ 0x80000000) <= (K ^ 0x80000000); i++)
			B.Digits[i - 1] = A.Digits[i - 1];

		{
			// The carry starts with its high word set to 1, which adds exactly one unit at digit
			// K+1 while the upper digits of A are copied.
			long[] _c = new long[]{ 0 };
			setHighInt(_c, 1);
			long Carry = _c[0];
			for (; (i ^ 0x80000000) <= ((A.Length) ^ 0x80000000); i++)
			{
				int i0 = i - 1;
				Carry = getHighInt(Carry)+ (A.Digits[i0])&0xFFFFFFFFL ;
				B.Digits[i0] = getLowInt(Carry);
			}
		}

		B.Length = A.Length;
		// When b^K lies above A's top digit, zero digits are padded up to position K and a final
		// digit 1 is appended. For example, A of length 2 and K = 4 gives digits a0, a1, 0, 0, 1.
		if (K >= A.Length)
		{
			int j = A.Length;
			
			for(;(K ^ 0x80000000) >= (j+1 ^ 0x80000000);j++){
				B.Length++;
				B.Digits[j] = 0;
			}
			B.Length++;
			B.Digits[B.Length - 1] = 1;
		}
	}

	public static final void lbm(TLInt modulus, TLInt mu, int length)
	throws EElMathException
	{
		TLInt[] Two = new TLInt[1];
		lCreate(Two);
		TLInt TTwo = Two[0];
		TLInt[] Old = new TLInt[1];
		lCreate(Old);
		TLInt OldRadix = Old[0];

		{
		   TLInt[] _o = new TLInt[1]; _o[0] = TTwo; 
		      lZero(_o); TTwo = _o[0]; 
		}

		// mu := b^(2k) div modulus, k being the digit count of a length-bit number
		lbAddPowB(TTwo, TTwo, (int)((((length + (1 << 5)) & 0xFFFFFFFFL) - 1) >>> 5) << 1);

		{
			TLInt[] _o1 = new TLInt[1]; _o1[0] = mu; TLInt[] _o2 = new TLInt[1]; _o2[0] = OldRadix; 
			   // Only the quotient is kept as mu. The remainder goes into OldRadix and is
			   // discarded.
			   lDivMod(TTwo, modulus, _o1, _o2); 
			mu = _o1[0]; OldRadix = _o2[0]; 
		}
		
		{
		   TLInt[] _o = new TLInt[1]; _o[0] = TTwo; 
		      lDestroy(_o); TTwo = _o[0]; 
		}
		
		{
		   TLInt[] _o = new TLInt[1]; _o[0] = OldRadix; 
		      lDestroy(_o); OldRadix = _o[0]; 
		}
	}

	public static final void lbDivPowB(TLInt A, TLInt B, int K)
	throws EElMathException
	{
		// Calculates B := A div b^K
		if (A.Length > 768)
			throw new EElMathException("Number too large");
		{
			// If K is at least A.Length, no digits are copied and B.Length becomes zero or
			// negative.
			int UpperBound = A.Length - K;
			if ((UpperBound ^ 0x80000000) >= ((1) ^ 0x80000000))
			{
				for (int i = 0; ;)
				{
					i++;
					B.Digits[i - 1] = A.Digits[i + K - 1];

					if ((i ^ 0x80000000) >= (UpperBound ^ 0x80000000))
						break;
				}
			}

			B.Length = A.Length - K;
		}
	}

	public static final void lbModPowB(TLInt A, TLInt Radix, int K)
	throws EElMathException
	{
		// Calculates Radix := A mod b^K
		if (A.Length > 768)
			throw new EElMathException("Number too large");
		{
			int UpperBound = (int)SBUtils.min(K & 0xFFFFFFFFL, A.Length);
			if (UpperBound >= 1)
			{
				for (int i = 0; i < UpperBound; i++)
					Radix.Digits[i] = A.Digits[i];
			}

			// The length is clamped to A.Length so that a K larger than A does not produce leading
			// garbage digits.
			Radix.Length = K;
			if (A.Length < Radix.Length)
				Radix.Length = A.Length;
		}
	}

	public static final void lbMul(TLInt A, TLInt B, TLInt R, int OnlyLoDigits, int OnlyHiDigits)
	throws EElMathException
	{
		if ((A.Length > 768) ||
			(B.Length > 768) )
			throw new EElMathException("Number too large");

		{
		   TLInt[] _o = new TLInt[1]; _o[0] = R; 
		      lZero(_o); R = _o[0]; 
		}
		
		int XLn = A.Length;
		int YLn = B.Length;
		// OnlyHiDigits limits the rows and columns that get multiplied. Callers pass 768 to mean
		// unlimited, and values above the operands' combined length are clamped here.
		if (OnlyHiDigits > A.Length + YLn)
			OnlyHiDigits = B.Length+A.Length ;

		{
			int UpperBound;			
			UpperBound = (int) (SBUtils.min(SBUtils.min((long) A.Length, (long) B.Length), R.Length) + 1L);
			// Digits above each operand's length are zeroed up to the 768 cap, so the partial
			// products that follow read zeros and not stale data.
			if ((UpperBound ^ 0x80000000) <= (768 ^ 0x80000000))
			{
				for (int i = UpperBound - 1; ;)
				{
					i++;
					if (i > A.Length)
						A.Digits[i-1] = 0 ;
					if (i > B.Length)
						B.Digits[i-1] = 0 ;
					if (i > R.Length)
						R.Digits[i-1] = 0 ;

					if ((i ^ 0x80000000) >= (768 ^ 0x80000000))
						break;
				}
			}
		}

		//Make room for carry
		A.Digits[A.Length] = 0;
		B.Digits[B.Length]= 0;
		R.Digits[R.Length] = 0;

		//Input check
		if ((OnlyLoDigits ^ 0x80000000) > ((0) ^ 0x80000000))
			OnlyLoDigits--;

		//Do the work
		int LastDigit = OnlyHiDigits - 1;
		if ((LastDigit ^ 0x80000000) >= (OnlyLoDigits ^ 0x80000000))
		{
			int i = OnlyLoDigits - 1;
			int rowStart = 0;
			int aIdx = 0;
			do
			{
				i++;

				if (A.Digits[aIdx - 1] != 0 && (LastDigit ^ 0x80000000) >= (OnlyLoDigits ^ 0x80000000))
				{
					int j = OnlyLoDigits - 1;
					int k = rowStart;
					int bIdx = 0;
					do
					{
						j++;

						if (B.Digits[bIdx - 1] != 0)
						{
							long ng0 = B.Digits[bIdx-1]& 0xFFFFFFFFL;
							long ng1 = A.Digits[aIdx-1]& 0xFFFFFFFFL;
							long ng = ng1 * ng0 ;
							
							long ng2 = getLowInt(ng) & 0xFFFFFFFFL;					
							ng2 = (B.Digits[k-1]&0xFFFFFFFFL) + ng2;
							
							int lowdigits = getLowInt(ng2);
							B.Digits[k-1]= lowdigits;
							
							long carry = getHighInt(ng2) + getHighInt(ng) & 0xFFFFFFFFL;
							
							// Store carry into next word
							int m = k;
							// The carry is pushed upward until it is absorbed, so one partial
							// product can change many higher digits.
							while(carry!= 0){
								ng2 = carry + (B.Digits[m]&0xFFFFFFFFL);
								lowdigits = getLowInt(ng2);
								B.Digits[m]= lowdigits;
								carry = getHighInt(ng2)&0xFFFFFFFFL;
								m++;
							}
						}

						bIdx++;
						k++;
					} while ((LastDigit ^ 0x80000000) > (j ^ 0x80000000));
				}

				aIdx++;
				rowStart++;
			} while ((LastDigit ^ 0x80000000) > (i ^ 0x80000000));
		}

		// The length is estimated from the digit window and then capped at the combined operand
		// length plus one; lTrim removes any leading zeros.
		R.Length = (int) (((LastDigit & 0xFFFFFFFFL) - (OnlyLoDigits & 0xFFFFFFFFL) + 1L) << 1);
		if (B.Length + XLn + 1 < R.Length)
			R.Length = XLn + B.Length + 1;

		{
		   TLInt[] _o = new TLInt[1]; _o[0] = R; 
		      lTrim(_o); R = _o[0]; 
		}
	}
	
	public static final void lbMod(TLInt A, TLInt B, TLInt C, TLInt[] D, int K)
	throws EElMathException
	{
		// reduces A modulo B, with C from lbm, placing the result into D
		if ((A.Length > 768) ||
			(B.Length > 768) ||
			(C.Length > 768))
			throw new EElMathException("Number too large");
		
		// M is the digit count of a K-bit modulus, the same value lbm used to build mu.
		int M = (int) ((((K + (1 << 5)) & 0xFFFFFFFFL) - 1) >>> 5);
		
		// Q1, R1 and R2 are per-thread scratch values that are created once and reused across
		// calls, so this method never frees them.
		if (Q1.getReadWriteReference()[0] == null) {
		  TLInt[] _t = new TLInt[1];
		  lCreate(_t);  
		  Q1.getReadWriteReference()[0] = _t[0];
		}
		
		if (R1.getReadWriteReference()[0] == null) {
		  TLInt[] _t = new TLInt[1];
		  lCreate(_t);  
		  R1.getReadWriteReference()[0] = _t[0];
		}
		
		if (R2.getReadWriteReference()[0] == null) {
		  TLInt[] _t = new TLInt[1];
		  lCreate(_t);  
		  R2.getReadWriteReference()[0] = _t[0];
		}
		
		{
		  TLInt[] _o = new TLInt[1];
		  _o[0] = (TLInt)R1.getReadWriteReference()[0];
          lZero(_o); 
	      R1.getReadWriteReference()[0] = _o[0];
      }
		
		{
		  TLInt[] _o = new TLInt[1];
		  _o[0] = (TLInt)R2.getReadWriteReference()[0];
          lZero(_o); 
	      R2.getReadWriteReference()[0] = _o[0];
      }
		
		{
		  TLInt[] _o = new TLInt[1];
		  _o[0] = (TLInt)Q1.getReadWriteReference()[0];
          lZero(_o); 
	      Q1.getReadWriteReference()[0] = _o[0];
      }
		// This is Barrett reduction. The quotient estimate is (A div b^(M-1)) * mu div b^(M+1),
		// and both sides are taken mod b^(M+1) before subtracting.
		lbDivPowB(A, (TLInt)R1.getReadWriteReference()[0], M - 1);
		lbMul((TLInt)R1.getReadWriteReference()[0], C, (TLInt)Q1.getReadWriteReference()[0], M + 1, 768);
		lbDivPowB((TLInt)Q1.getReadWriteReference()[0], (TLInt)Q1.getReadWriteReference()[0], M + 1);
		lbModPowB(A, (TLInt)R1.getReadWriteReference()[0], M + 1);
		lbMul((TLInt)Q1.getReadWriteReference()[0], B, (TLInt)R2.getReadWriteReference()[0], 0, M + 1);
		lbModPowB((TLInt)R2.getReadWriteReference()[0], (TLInt)R2.getReadWriteReference()[0], M + 1);
		{
		   TLInt[] _o = new TLInt[1]; _o[0] = D[0]; 
		      lSub((TLInt)R1.getReadWriteReference()[0], (TLInt)R2.getReadWriteReference()[0], _o); D[0] = _o[0]; 
		}
		
		// A negative difference means it wrapped modulo b^(M+1). Adding b^(M+1) back brings it
		// into range.
		if (D[0].Sign == false)
		{
			D[0].Sign = true;
			lbAddPowB(D[0], D[0], M + 1);
		}
		
		{
		   TLInt[] _o = new TLInt[1]; _o[0] = (TLInt)Q1.getReadWriteReference()[0]; 
		      lSub(D[0], B, _o); Q1.getReadWriteReference()[0] = _o[0]; 
		}
		
		if (((TLInt)Q1.getReadWriteReference()[0]).Sign)
		{
		   {
		     TLInt[] _o1 = new TLInt[1]; _o1[0] = D[0]; TLInt[] _o2 = new TLInt[1]; _o2[0] = (TLInt)Q1.getReadWriteReference()[0]; 
		        lSwap(_o1, _o2); D[0] = _o1[0]; Q1.getReadWriteReference()[0] = _o2[0]; 
		   }
			((TLInt)Q1.getReadWriteReference()[0]).Sign = true;
		}
			
				
		// Only a few subtractions of B are expected here, because the Barrett estimate falls short
		// of the true quotient by at most a small amount.
		while (((TLInt)Q1.getReadWriteReference()[0]).Sign)
		{
			{
			   TLInt[] _o = new TLInt[1]; _o[0] = (TLInt)Q1.getReadWriteReference()[0]; 
			      lSub(D[0], B, _o); Q1.getReadWriteReference()[0] = _o[0]; 
			}
			
			{
			   TLInt[] _o1 = new TLInt[1]; _o1[0] = D[0]; TLInt[] _o2 = new TLInt[1]; _o2[0] = (TLInt)Q1.getReadWriteReference()[0]; 
			      lSwap(_o1, _o2); D[0] = _o1[0]; Q1.getReadWriteReference()[0] = _o2[0]; 
			}
			
		}		
	}

	public static final void lbPowMod(TLInt A, TLInt B, TLInt C, TLInt[] Result, TLInt Mu)
	throws EElMathException
	{
		// Calculates R := (A ^ B) mod C using the left-to-right classic algorithm

		if ((A.Length > 768) ||
			(C.Length > 768) ||
			(B.Length > 768))
			throw new EElMathException("Number too large");
		
		TLInt Temp = null; 
		{
			TLInt[] _t = new TLInt[1];
			lCreate(_t);
			Temp = _t[0];
		}
		
		// The top bit of B is used by starting with Result = A. The remaining i-1 bits are then
		// processed from high to low as square and conditional multiply.
		int i = lBitCount(B);
		if ((i - 1) != 0)
		{			
			int idx = i - 2;
			int d = (idx>>>5) + 1; //shr 5
			// d is the 1-based digit holding bit idx, and bit is its mask within that digit. For
			// example, idx = 33 gives d = 2 and bit = 1 << 1.
			int bit = 1 << (idx % (1 << 5)); 
			{
			   TLInt[] _o = new TLInt[1]; _o[0] = Result[0]; 
			      lCopy(_o, A); Result[0] = _o[0]; 
			}
			
			int CBits = lBitCount(C);
			lbm(C, Mu, CBits);
			for (; idx >= 0; idx--)
			{
				{
				   TLInt[] _o = new TLInt[1]; _o[0] = Temp; 
				      lMult(Result[0], Result[0], _o); Temp = _o[0]; 
				}
				
				{
				   TLInt[] _o = new TLInt[1]; _o[0] = Result[0]; 
				      lbMod(Temp, C, Mu, _o, CBits); Result[0] = _o[0]; 
				}
				
				if ((B.Digits[d - 1] & bit) != 0)
				{
					{
					   TLInt[] _o = new TLInt[1]; _o[0] = Temp; 
					      lMult(Result[0], A, _o); Temp = _o[0]; 
					}
					
					{
					   TLInt[] _o = new TLInt[1]; _o[0] = Result[0]; 
					      lbMod(Temp, C, Mu, _o, CBits); Result[0] = _o[0]; 
					}
					
				}

				// When idx reaches a digit boundary, the scan moves to the top bit of the next
				// lower digit.
				if ((idx % (1 << 5)) != 0)
					bit = bit >>> 1;
				else
				{
					d--;
					bit = 1 << 31;
				}
			}

			// Any negative result is raised into range by adding C until its sign is positive.
			while (!Result[0].Sign)
			{
				{
				   TLInt[] _o = new TLInt[1]; _o[0] = Temp; 
				      lAdd(Result[0], C, _o); Temp = _o[0]; 
				}
				
				{
				   TLInt[]
				   	_o1 = new TLInt[1]; _o1[0] = Temp; TLInt[] _o2 = new TLInt[1]; 
				   	_o2[0] = Result[0];
				     lSwap(_o1, _o2); 
				   Temp = _o1[0]; Result[0]= _o2[0]; 
				}				       
			}

	        {
			  TLInt[] _o = new TLInt[1]; _o[0] = Temp; 
			     lDestroy(_o); Temp = _o[0]; 
			}
		    
		}
		else		
		{
			// When B has one significant bit or fewer, the result is set to 1 directly. In that
			// path Temp is not destroyed, and Mu is left unset.
			Result[0].Digits[0] = 1;
			Result[0].Length = 1;
		}
	}

	static final int lGetBit(TLInt A, int K)
	{
		// K is a 1-based bit index. For example, K = 33 reads bit 0 of the second digit.
		return (A.Digits[(int) ((((K & 0xFFFFFFFFL) - 1L) >>> 5) + 1L) - 1] >>> ((K - 1) & 0x1F)) & 1 ;
	}
	

	//static fpc_thread var for big numbers
	static FpcPointerThreadVar Q1;
	static FpcPointerThreadVar R1;
	static FpcPointerThreadVar R2; 
}
