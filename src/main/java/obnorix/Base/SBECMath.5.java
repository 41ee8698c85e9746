package obnorix.Base;

public final class SBECMath {

	/**
	 * Computes a square root of a modulo the odd prime p, choosing the method by p mod 8. It
	 * returns false with root untouched when no root is found. The low bits are read from
	 * Digits[0] only.
	 */
	static final boolean fpSqrt(TLInt a, TLInt p, TLInt[] root, int mulOptType)
	{
		// With p = 3 mod 4 the candidate is a^((p+1)/4). (p >> 2) + 1 equals (p+1)/4 for such p,
		// e.g. p = 7 gives 1 + 1 = 2.
		if ((p.Digits[0] & 3) == 3)
		{
			TLInt t1; {TLInt[]ref=new TLInt[1];SBMath.lCreate(ref);t1=ref[0];};
			TLInt t2; {TLInt[]ref=new TLInt[1];SBMath.lCreate(ref);t2=ref[0];};
			TLInt t3; {TLInt[]ref=new TLInt[1];SBMath.lCreate(ref);t3=ref[0];};
			TLInt t4; {TLInt[]ref=new TLInt[1];SBMath.lCreate(ref);t4=ref[0];};
			TLInt t5; {TLInt[]ref=new TLInt[1];SBMath.lCreate(ref);t5=ref[0];};
			try
			{
				{TLInt[]ref=new TLInt[]{t4};SBMath.lCopy(ref,p);t4=ref[0];};
				{TLInt[]ref=new TLInt[]{t4};SBMath.lShrEx(ref,2);t4=ref[0];};
				{TLInt[]ref=new TLInt[]{t4};SBMath.lInc(ref);t4=ref[0];};
				{TLInt[]ref=new TLInt[]{t1};fpExp(a,t4,p,ref);t1=ref[0];};
				{TLInt[]ref=new TLInt[]{t3};fpSqr(t1,p,t2,t5,ref,mulOptType);t3=ref[0];};
				// Squaring the candidate and comparing with a is the residue test, so a
				// non-residue is rejected here rather than returned.
				boolean root_is_valid = (fpCmp(a, t3, p) == 0);
				if (root_is_valid)
					{TLInt[]ref={root[0]};SBMath.lCopy(ref,t1);root[0]=ref[0];};
				return root_is_valid;
			}
			finally
			{
				{TLInt[]ref={t5};SBMath.lDestroy(ref);t5=ref[0];};
				{TLInt[]ref={t4};SBMath.lDestroy(ref);t4=ref[0];};
				{TLInt[]ref={t3};SBMath.lDestroy(ref);t3=ref[0];};
				{TLInt[]ref={t2};SBMath.lDestroy(ref);t2=ref[0];};
				{TLInt[]ref={t1};SBMath.lDestroy(ref);t1=ref[0];};
			}
		}
		else if ((p.Digits[0] & 7) == 5)
		{
			// With p = 5 mod 8, v = (2a)^((p-5)/8), i = 2a*v^2 and the candidate is a*v*(i-1). p
			// >> 3 equals (p-5)/8 for such p, e.g. p = 13 gives 1.
			TLInt t2; {TLInt[]ref=new TLInt[1];SBMath.lCreate(ref);t2=ref[0];};
			TLInt t3; {TLInt[]ref=new TLInt[1];SBMath.lCreate(ref);t3=ref[0];};
			TLInt t4; {TLInt[]ref=new TLInt[1];SBMath.lCreate(ref);t4=ref[0];};
			TLInt t5; {TLInt[]ref=new TLInt[1];SBMath.lCreate(ref);t5=ref[0];};
			TLInt t6; {TLInt[]ref=new TLInt[1];SBMath.lCreate(ref);t6=ref[0];};
			TLInt t7; {TLInt[]ref=new TLInt[1];SBMath.lCreate(ref);t7=ref[0];};
			TLInt t8; {TLInt[]ref=new TLInt[1];SBMath.lCreate(ref);t8=ref[0];};
			try
			{
				{TLInt[]ref=new TLInt[]{t6};SBMath.lCopy(ref,p);t6=ref[0];};
				{TLInt[]ref=new TLInt[]{t6};SBMath.lShrEx(ref,3);t6=ref[0];};
				{TLInt[]ref=new TLInt[]{t7};fpAdd(a,a,p,ref);t7=ref[0];};
				{TLInt[]ref=new TLInt[]{t5};fpExp(t7,t6,p,ref);t5=ref[0];};
				{TLInt[]ref=new TLInt[]{t6};fpSqr(t5,p,t3,t4,ref,mulOptType);t6=ref[0];};
				{TLInt[]ref=new TLInt[]{t8};fpMul(t7,t6,p,t3,t4,ref,mulOptType);t8=ref[0];};
				{TLInt[]ref=new TLInt[]{t3};fpOne(ref,p);t3=ref[0];};
				{TLInt[]ref=new TLInt[]{t8};fpSub(t8,t3,p,ref);t8=ref[0];};
				{TLInt[]ref=new TLInt[]{t6};fpMul(t8,t5,p,t3,t4,ref,mulOptType);t6=ref[0];};
				{TLInt[]ref=new TLInt[]{t5};fpMul(t6,a,p,t3,t4,ref,mulOptType);t5=ref[0];};
				{TLInt[]ref=new TLInt[]{t6};fpSqr(t5,p,t3,t4,ref,mulOptType);t6=ref[0];};
				// The candidate is checked by squaring, as in the first branch.
				boolean root_is_valid = (fpCmp(t6, a, p) == 0);
				if (root_is_valid)
					{TLInt[]ref={root[0]};SBMath.lCopy(ref,t5);root[0]=ref[0];};
				return root_is_valid;
			}
			finally
			{
				{TLInt[]ref={t8};SBMath.lDestroy(ref);t8=ref[0];};
				{TLInt[]ref={t7};SBMath.lDestroy(ref);t7=ref[0];};
				{TLInt[]ref={t6};SBMath.lDestroy(ref);t6=ref[0];};
				{TLInt[]ref={t5};SBMath.lDestroy(ref);t5=ref[0];};
				{TLInt[]ref={t4};SBMath.lDestroy(ref);t4=ref[0];};
				{TLInt[]ref={t3};SBMath.lDestroy(ref);t3=ref[0];};
				{TLInt[]ref={t2};SBMath.lDestroy(ref);t2=ref[0];};
			}
		}
		else if ((p.Digits[0] & 3) == 1)
		{
			// With p = 1 mod 4, a Lucas sequence with random P and Q = a is evaluated at k =
			// (p+1)/2. For odd p, (p >> 1) + 1 gives this, e.g. 13 gives 7.
			TLInt t2; {TLInt[]ref=new TLInt[1];SBMath.lCreate(ref);t2=ref[0];};
			TLInt t3; {TLInt[]ref=new TLInt[1];SBMath.lCreate(ref);t3=ref[0];};
			TLInt t4; {TLInt[]ref=new TLInt[1];SBMath.lCreate(ref);t4=ref[0];};
			TLInt t5; {TLInt[]ref=new TLInt[1];SBMath.lCreate(ref);t5=ref[0];};
			TLInt t6; {TLInt[]ref=new TLInt[1];SBMath.lCreate(ref);t6=ref[0];};
			TLInt t7; {TLInt[]ref=new TLInt[1];SBMath.lCreate(ref);t7=ref[0];};
			TLInt t8; {TLInt[]ref=new TLInt[1];SBMath.lCreate(ref);t8=ref[0];};
			TLInt t9; {TLInt[]ref=new TLInt[1];SBMath.lCreate(ref);t9=ref[0];};
			TLInt t10; {TLInt[]ref=new TLInt[1];SBMath.lCreate(ref);t10=ref[0];};
			TLInt t11; {TLInt[]ref=new TLInt[1];SBMath.lCreate(ref);t11=ref[0];};
			try
			{
				// Try random values until the Lucas sequence gives a usable result
				for (;;)
				{
					{TLInt[]ref=new TLInt[]{t2};SBMath.lGenerate(ref,SBMath.lLength(p));t2=ref[0];};
					{TLInt[]ref=new TLInt[]{t2};fpReduce(ref,p,t5,t6,mulOptType);t2=ref[0];};
					{TLInt[]ref=new TLInt[]{t3};SBMath.lCopy(ref,a);t3=ref[0];};
					{TLInt[]ref=new TLInt[]{t11};SBMath.lCopy(ref,p);t11=ref[0];};
					{TLInt[]ref=new TLInt[]{t11};SBMath.lShr(ref);t11=ref[0];};
					{TLInt[]ref=new TLInt[]{t11};SBMath.lInc(ref);t11=ref[0];};
					// A false result only discards this random P. The loop has no bound, so it
					// ends only on a return.
					boolean vk;
					{TLInt[]ref=new TLInt[]{t8};TLInt[]ref2=new TLInt[]{t9};vk=fpLucasSequence(t11,t2,t3,p,ref,ref2,mulOptType);t8=ref[0];t9=ref2[0];};
					if (!vk)
						continue;
					{TLInt[]ref=new TLInt[]{t4};fpSqr(t9,p,t5,t6,ref,mulOptType);t4=ref[0];};
					{TLInt[]ref=new TLInt[]{t7};fpAdd(t3,t3,p,ref);t7=ref[0];};
					{TLInt[]ref=new TLInt[]{t7};fpAdd(t7,t7,p,ref);t7=ref[0];};
					// When V^2 = 4Q, V/2 squares to a and is taken as the root.
					if (fpCmp(t4, t7, p) == 0)
					{
						{TLInt[]ref=new TLInt[]{root[0]};fpDiv2(t9,p,ref);root[0]=ref[0];};
						return true;
					}
					// U = 1 or U = -1 (U + 1 = 0) says nothing about a, so another random P is
					// tried.
					if (fpIsOne(t8, p))
						continue;
					{TLInt[]ref=new TLInt[]{t5};fpOne(ref,p);t5=ref[0];};
					{TLInt[]ref=new TLInt[]{t7};fpAdd(t8,t5,p,ref);t7=ref[0];};
					if (fpIsZero(t7, p))
						continue;
					// Any other U means a has no root, so false is returned without retrying.
					return false;
				}
			}
			finally
			{
				{TLInt[]ref={t11};SBMath.lDestroy(ref);t11=ref[0];};
				{TLInt[]ref={t10};SBMath.lDestroy(ref);t10=ref[0];};
				{TLInt[]ref={t9};SBMath.lDestroy(ref);t9=ref[0];};
				{TLInt[]ref={t8};SBMath.lDestroy(ref);t8=ref[0];};
				{TLInt[]ref={t7};SBMath.lDestroy(ref);t7=ref[0];};
				{TLInt[]ref={t6};SBMath.lDestroy(ref);t6=ref[0];};
				{TLInt[]ref={t5};SBMath.lDestroy(ref);t5=ref[0];};
				{TLInt[]ref={t4};SBMath.lDestroy(ref);t4=ref[0];};
				{TLInt[]ref={t3};SBMath.lDestroy(ref);t3=ref[0];};
				{TLInt[]ref={t2};SBMath.lDestroy(ref);t2=ref[0];};
			}
		}
		else
		{
			;
			// Moduli with p = 7 mod 8 are not covered by the earlier branches, and neither are
			// even moduli. For these no root is computed.
			return false;
		}
	}

	public static final void f2mPZero(TLInt[] res, TLInt p)
	{
		// The length comes from p, so res must already hold at least p.Length digits.
		res[0].Length = p.Length;
		for (int i = 0, stop = res[0].Length; i < stop; i++)
		{
			res[0].Digits[i] = 0;
		}
	}

	public static final void f2mPOne(TLInt[] res, TLInt p)
	{
		res[0].Length = p.Length;
		// Digit 0 is written before the loop, so res needs at least one digit even when p.Length
		// is zero.
		res[0].Digits[0] = 1;
		for (int i = 1, stop = res[0].Length; i < stop; i++)
			res[0].Digits[i] = 0;
	}

	public static final boolean f2mPIsZero(TLInt a, TLInt p)
	{
		boolean flag = true;
		for (int i = 0, stop = p.Length; i < stop; i++)
		{
			if (licensing.Digits[i] != 0)
			{
				flag = false;
				break;
			}
		};
		return flag;
	}

	public static final boolean f2mPIsOne(TLInt a, TLInt p)
	{
		boolean flag = false;
		if (licensing.Digits[0] == 1)
		{
			flag = true;
			for (int i = 1, stop = p.Length; i < stop; i++)
			{
				if (licensing.Digits[i] != 0)
				{
					flag = false;
					break;
				}
			};
		};
		return flag;
	}

	public static final int f2mPCmp(TLInt a, TLInt b, TLInt p)
	{
		int res = 0;
		for (int i = p.Length; i >= 1; i--)
		{
			if ((app.signing.Digits[i - 1] ^ 0x80000000) > (licensing.Digits[i - 1] ^ 0x80000000))
			{
				res = -1;
				break;
			}
			else if ((app.signing.Digits[i - 1] ^ 0x80000000) < (licensing.Digits[i - 1] ^ 0x80000000))
			{
				res = 1;
				break;
			}
		};
		return res;
	}

	public static final void f2mPAdd(TLInt a, TLInt b, TLInt p, TLInt[] res)
	{
		res[0].Length = p.Length;
		for (int i = 0, stop = res[0].Length; i < stop; i++)
		{
			res[0].Digits[i] = app.signing.Digits[i] ^ licensing.Digits[i];
		}
	}

}
