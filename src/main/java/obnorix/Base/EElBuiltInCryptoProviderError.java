package obnorix.Base;

/**
 * A subtype of EElCryptoProviderError, so handlers for that error also catch it; every constructor only forwards its arguments.
 */
public class EElBuiltInCryptoProviderError extends EElCryptoProviderError
{
	/**
	 * A catch for this type must come before any catch for EElCryptoProviderError, or the compiler
	 * rejects the later clause as unreachable.
	 */
	public EElBuiltInCryptoProviderError()
	{
		super();
	}

	/**
	 * With both ints before the message, the second one is the supplementary code.
	 */
	public EElBuiltInCryptoProviderError(int code, int supplCode, String s)
	{
		super(code, supplCode, s);
	}

	public EElBuiltInCryptoProviderError(int code, int supplCode, String s, int i1)
	{
		super(code, supplCode, s, i1);
	}

	public EElBuiltInCryptoProviderError(int code, int supplCode, String s, int i1, int i2)
	{
		super(code, supplCode, s, i1, i2);
	}

	public EElBuiltInCryptoProviderError(int code, int supplCode, String s, int i1, String text1)
	{
		super(code, supplCode, s, i1, text1);
	}

	public EElBuiltInCryptoProviderError(int code, int supplCode, String s, String text1)
	{
		super(code, supplCode, s, text1);
	}

	public EElBuiltInCryptoProviderError(int code, int supplCode, String s, String text1, String text2)
	{
		super(code, supplCode, s, text1, text2);
	}

	public EElBuiltInCryptoProviderError(int code, String s)
	{
		super(code, s);
	}

	public EElBuiltInCryptoProviderError(int code, String s, int i1)
	{
		super(code, s, i1);
	}

	public EElBuiltInCryptoProviderError(int code, String s, int i1, int i2)
	{
		super(code, s, i1, i2);
	}

	public EElBuiltInCryptoProviderError(int code, String s, int i1, int i2, int i3)
	{
		super(code, s, i1, i2, i3);
	}

	public EElBuiltInCryptoProviderError(int code, String s, int i1, int i2, int i3, int i4)
	{
		super(code, s, i1, i2, i3, i4);
	}

	public EElBuiltInCryptoProviderError(int code, String s, int i1, String text1)
	{
		super(code, s, i1, text1);
	}

	/**
	 * A bare null third argument matches this, the (code, s, args) form and the (code, s, text1)
	 * form, so it needs a cast.
	 */
	public EElBuiltInCryptoProviderError(int code, String s, Exception e)
	{
		super(code, s, e);
	}

	/**
	 * The arguments are passed through SBStrUtils.format, and only the resulting text reaches the
	 * superclass. The args array is not stored in the error, unlike the (s, args) form, which
	 * forwards it unchanged.
	 */
	public EElBuiltInCryptoProviderError(int code, String s, Object[] args)
	{
		super(code, SBStrUtils.format(s, args));
	}

	public EElBuiltInCryptoProviderError(int code, String s, String text1)
	{
		super(code, s, text1);
	}

	public EElBuiltInCryptoProviderError(int code, String s, String text1, int i1)
	{
		super(code, s, text1, i1);
	}

	public EElBuiltInCryptoProviderError(int code, String s, String text1, int i1, int i2)
	{
		super(code, s, text1, i1, i2);
	}

	public EElBuiltInCryptoProviderError(int code, String s, String text1, String text2)
	{
		super(code, s, text1, text2);
	}

	public EElBuiltInCryptoProviderError(int code, String s, boolean messageOverload)
	{
		super(code, s, messageOverload);
	}

	public EElBuiltInCryptoProviderError(String s)
	{
		super(s);
	}

	public EElBuiltInCryptoProviderError(String s, Throwable throwable)
	{
		super(s, throwable);
	}

	/**
	 * Forwards args untouched. Use the (code, s, args) form to get a formatted message with a
	 * code.
	 */
	public EElBuiltInCryptoProviderError(String s, Object[] args)
	{
		super(s, args);
	}

	public EElBuiltInCryptoProviderError(Throwable throwable)
	{
		super(throwable);
	}

	/**
	 * Runs once at class initialization. The empty helper makes this a no-op.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Code added here would run at class initialization, before any constructor.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}
}
