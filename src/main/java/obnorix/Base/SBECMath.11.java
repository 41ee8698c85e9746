package obnorix.Base;

public final class SBECMath
{
	// Computes d * (px, py) by double-and-add in projective coordinates and converts the result back to affine form.
	public static final void ecpf2mPExpLDA(TLInt px, TLInt py, TLInt a, TLInt b, TLInt modulus, TLInt d, TLInt[] rx,
		TLInt[] ry, int q)
	{
		TLInt[] tx = new TLInt[1];
		SBMath.lCreate(tx);
		TLInt[] ty = new TLInt[1];
		SBMath.lCreate(ty);
		TLInt[] tz = new TLInt[1];
		SBMath.lCreate(tz);
		TLInt[] ttx = new TLInt[1];
		SBMath.lCreate(ttx);
		TLInt[] tty = new TLInt[1];
		SBMath.lCreate(tty);
		TLInt[] ttz = new TLInt[1];
		SBMath.lCreate(ttz);

		ecpInfinity(tx);

		for (int i = SBMath.lBitCount(d) - 1; i >= 1; i--)
		{
			if (!SBMath.lBitIsSet(d, i))
			{
				SBMath.lCopy(ttx, tx[0]);
				SBMath.lCopy(tty, ty[0]);
				SBMath.lCopy(ttz, tz[0]);
			}
			else
			{
				ecpf2mPLDAAdd(tx[0], ty[0], tz[0], px, py, a, b, modulus, ttx, tty, ttz, q);
			}

			// Doubling runs on every pass; for a clear bit the copy above feeds the unchanged
			// point into it.
			ecpf2mPLDDouble(ttx[0], tty[0], ttz[0], a, b, modulus, tx, ty, tz, q);
		}

		// For d = 5 (binary 101) the loop gives 2 * (2 * P) = 4P and this step adds P to make 5P.
		if (SBMath.lBitIsSet(d, 0))
		{
			ecpf2mPLDAAdd(tx[0], ty[0], tz[0], px, py, a, b, modulus, ttx, tty, ttz, q);
			SBMath.lCopy(tx, ttx[0]);
			SBMath.lCopy(ty, tty[0]);
			SBMath.lCopy(tz, ttz[0]);
		}

		// A zero Z coordinate cannot be converted to affine form, so it is reported as the point
		// at infinity.
		if (ecpIsInfinity(tx[0]) || fpIsZero(tz[0], modulus))
		{
			ecpInfinity(rx);
			f2mPZero(ry, modulus);
		}
		else
		{
			// The temporaries are released only on this path, not when the result is infinity.
			ecpf2mPLD2A(tx[0], ty[0], tz[0], modulus, rx, ry, q);
			SBMath.lDestroy(tx);
			SBMath.lDestroy(ty);
			SBMath.lDestroy(tz);
			SBMath.lDestroy(ttx);
			SBMath.lDestroy(tty);
			SBMath.lDestroy(ttz);
		}
	}

	/**
	 * Computes d * (px, py) by double-and-add in affine coordinates; the result stays at infinity
	 * when d is zero.
	 */
	public static final void ecpf2mPExp(TLInt px, TLInt py, TLInt a, TLInt b, TLInt modulus, TLInt d, TLInt[] rx,
		TLInt[] ry, int q)
	{
		TLInt[] tx = new TLInt[1];
		SBMath.lCreate(tx);
		TLInt[] ty = new TLInt[1];
		SBMath.lCreate(ty);
		TLInt[] ttx = new TLInt[1];
		SBMath.lCreate(ttx);
		TLInt[] tty = new TLInt[1];
		SBMath.lCreate(tty);

		ecpInfinity(tx);				// tx = ecpInfinity

		// The loop stops at bit 1: each pass adds P for a set bit and then doubles, so bit 0 is
		// added afterwards without a trailing doubling.
		for (int i = SBMath.lBitCount(d) - 1; i >= 1; i--)
		{
			if (!SBMath.lBitIsSet(d, i))
			{
				SBMath.lCopy(ttx, tx[0]);			// ttx = tx
				SBMath.lCopy(tty, ty[0]);			// tty = ty
			}
			else
			{
				ecpf2mPAdd(tx[0], ty[0], px, py, a, b, modulus, ttx, tty, q); // (ttx, tty) = (tx, ty) + (px, py)
			}

			ecpf2mPDouble(ttx[0], tty[0], a, b, modulus, tx, ty, q);		// (tx, ty) = 2 * (ttx, tty)
		}

		if (SBMath.lBitIsSet(d, 0))
		{
			ecpf2mPAdd(tx[0], ty[0], px, py, a, b, modulus, ttx, tty, q);		// (ttx, tty) = (tx, ty) + (px, py)
			SBMath.lCopy(tx, ttx[0]);			// tx = ttx
			SBMath.lCopy(ty, tty[0]);			// ty = tty
		}

		SBMath.lCopy(rx, tx[0]);							// rx = tx
		SBMath.lCopy(ry, ty[0]);							// ry = ty

		SBMath.lDestroy(tx);
		SBMath.lDestroy(ty);
		SBMath.lDestroy(ttx);
		SBMath.lDestroy(tty);
	}

	// Checks y^2 + x * y == x^3 + a * x^2 + b.
	public static final boolean ecpf2mPPointOnCurve(TLInt x, TLInt y, TLInt a, TLInt b, TLInt modulus, int q)
	{
		TLInt[] t1 = new TLInt[1];
		SBMath.lCreate(t1);
		TLInt[] t2 = new TLInt[1];
		SBMath.lCreate(t2);
		TLInt[] t3 = new TLInt[1];
		SBMath.lCreate(t3);
		TLInt[] t4 = new TLInt[1];
		SBMath.lCreate(t4);
		boolean result = false;

		try
		{
			f2mPSqr(x, modulus, t1, q);				// t1 = x ^ 2
			f2mPMul(t1[0], a, modulus, t2, t3, q);		// t3 = t1 * a
			f2mPMul(t1[0], x, modulus, t2, t4, q);		// t4 = t1 * x
			f2mPAdd(t3[0], t4[0], modulus, t1);			// t1 = t3 + t4
			f2mPAdd(t1[0], b, modulus, t1);			// t1 = t1 + b
			f2mPSqr(y, modulus, t4, q);				// t4 = y ^ 2
			f2mPMul(y, x, modulus, t2, t3, q);			// t3 = y * x
			f2mPAdd(t3[0], t4[0], modulus, t4);			// t4 = t3 + t4
			result = f2mPCmp(t1[0], t4[0], modulus) == 0;
		}
		finally
		{
			SBMath.lDestroy(t1);
			SBMath.lDestroy(t2);
			SBMath.lDestroy(t3);
			SBMath.lDestroy(t4);
		}

		return result;
	}

	/**
	 * Reads only the lowest bit of the lowest digit, which is the bit that selects between the two
	 * roots.
	 */
	static final int ecpGetFirstBit(TLInt x)
	{
		return x.Digits[0] & 1;
	}

	// Returns the lowest bit of py / px, or 0 when px is zero.
	public static final int ecpf2mPGetYpBit(TLInt px, TLInt py, TLInt modulus, int q)
	{
		TLInt[] tz = new TLInt[1];
		SBMath.lCreate(tz);
		int result = 0;
		TLInt[] tx = new TLInt[1];
		SBMath.lCreate(tx);
		TLInt[] ty = new TLInt[1];
		SBMath.lCreate(ty);

		// For px = 0 no quotient exists, and the temporaries are left undestroyed.
		if (!f2mPIsZero(px, modulus))
		{
			f2mPInv(px, modulus, tz);
			f2mPMul(py, tz[0], modulus, tx, ty, q);
			result = ecpGetFirstBit(ty[0]);
			SBMath.lDestroy(ty);
			SBMath.lDestroy(tx);
			SBMath.lDestroy(tz);
		}

		return result;
	}

	/**
	 * Recovers y on a prime-field curve from x and its lowest bit bpy; returns false when the
	 * right side has no square root.
	 */
	public static final boolean ecpFpDecompress(int bpy, TLInt x, TLInt a, TLInt b, TLInt modulus, TLInt[] y, int q)
	{
		TLInt[] t1 = new TLInt[1];
		SBMath.lCreate(t1);
		TLInt[] t2 = new TLInt[1];
		SBMath.lCreate(t2);
		TLInt[] t3 = new TLInt[1];
		SBMath.lCreate(t3);
		TLInt[] t4 = new TLInt[1];
		SBMath.lCreate(t4);
		TLInt[] t5 = new TLInt[1];
		SBMath.lCreate(t5);
		boolean result;

		// Calculate y^2 = x^3 + a * x + b.
		fpMul(x, x, modulus, t2[0], t3[0], t1, q);		// t1 = x ^ 2
		fpMul(t1[0], x, modulus, t2[0], t3[0], t5, q);		// t5 = t1 * x
		fpMul(a, x, modulus, t2[0], t3[0], t1, q);		// t1 = a * x
		fpAdd(t5[0], t1[0], modulus, t5);				// t5 = t5 + t1
		fpAdd(t5[0], b, modulus, t5);					// t5 = t5 + b

		// Calculate y from y^2.
		// Get square root of y^2 if any. This will be one of the values we are searching for.
		// Second root will be y * (-1)
		result = fpSqrt(t5[0], modulus, t1, q);

		if (result)
		{
			// The roots are r and modulus - r; with an odd modulus exactly one of them is odd, so
			// bpy picks it.
			if (ecpGetFirstBit(t1[0]) == bpy)
			{
				SBMath.lCopy(y, t1[0]);
			}
			else
			{
				// Writes modulus - r, the other root of y^2.
				fpSub(modulus, t1[0], modulus, y);
			}
		}

		SBMath.lDestroy(t5);
		SBMath.lDestroy(t4);
		SBMath.lDestroy(t3);
		SBMath.lDestroy(t2);
		SBMath.lDestroy(t1);

		return result;
	}

	/**
	 * Recovers y on a binary curve from x and the bit bpy of z; returns false when the quadratic
	 * has no solution.
	 */
	public static final boolean ecpf2mPDecompress(int bpy, TLInt x, TLInt a, TLInt b, TLInt modulus, TLInt[] y, int q)
	{
		boolean result = true;

		if (f2mPIsZero(x, modulus))
		{
			// With x = 0 the curve equation reduces to y^2 = b.
			TLInt[] sq = new TLInt[1];
			SBMath.lCreate(sq);

			try
			{
				// Builds 2^(m - 1) for a modulus of m bits, so raising b to it gives the field
				// square root of b.
				SBMath.lShlEx(sq, SBMath.lBitCount(modulus) - 1);
				f2mPExp(b, sq[0], modulus, y, q);
			}
			finally
			{
				SBMath.lDestroy(sq);
			}
		}
		else
		{
			TLInt[] t1 = new TLInt[1];
			SBMath.lCreate(t1);
			TLInt[] t2 = new TLInt[1];
			SBMath.lCreate(t2);
			TLInt[] t3 = new TLInt[1];
			SBMath.lCreate(t3);
			TLInt[] t4 = new TLInt[1];
			SBMath.lCreate(t4);
			try
			{
				// Solve z^2 + z = x + a + b / x^2; then y = z * x.
				f2mPInv(x, modulus, t1);				// t1 = 1 / x
				// Squares 1 / x, giving 1 / x^2.
				f2mPSqr(t1[0], modulus, t2, q);			// t2 = t1 * t1
				f2mPMul(t2[0], b, modulus, t3, t1, q);	// t1 = t2 * b
				f2mPAdd(t1[0], a, modulus, t1);			// t1 = t1 + a
				f2mPAdd(t1[0], x, modulus, t1);			// t1 = t1 + x
				result = f2mPSolveQE(t1[0], modulus, t2, q);	// t2 = z

				// The other root is z + 1.
				if (result)
				{
					// The roots z and z + 1 differ only in the lowest bit, so the bit picks one.
					if (ecpGetFirstBit(t2[0]) == bpy)
					{
						f2mPMul(t2[0], x, modulus, t3, y, q);	// y = t2 * x
					}
					else
					{
						f2mPOne(t1, modulus);
						f2mPAdd(t2[0], t1[0], modulus, t2);		// t2 = t2 + 1
						f2mPMul(t2[0], x, modulus, t3, y, q); // y = t2 * x
					}
				}
			}
			finally
			{
				SBMath.lDestroy(t1);
				SBMath.lDestroy(t2);
				SBMath.lDestroy(t3);
				SBMath.lDestroy(t4);
			}
		}

		return result;
	}
}
