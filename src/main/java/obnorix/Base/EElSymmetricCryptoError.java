package obnorix.Base;

/**
 * Error raised by the Base code; every constructor only forwards its arguments to EObnoRixError.
 */
public class EElSymmetricCryptoError extends EObnoRixError
{
	public EElSymmetricCryptoError()
	{
		super();
	}

	public EElSymmetricCryptoError(int code, int supplCode, String s)
	{
		super(code, supplCode, s);
	}

	public EElSymmetricCryptoError(int code, int supplCode, String s, int i1)
	{
		super(code, supplCode, s, i1);
	}

	public EElSymmetricCryptoError(int code, int supplCode, String s, int i1, int i2)
	{
		super(code, supplCode, s, i1, i2);
	}

	public EElSymmetricCryptoError(int code, int supplCode, String s, int i1, String text1)
	{
		super(code, supplCode, s, i1, text1);
	}

	public EElSymmetricCryptoError(int code, int supplCode, String s, String text1)
	{
		super(code, supplCode, s, text1);
	}

	public EElSymmetricCryptoError(int code, int supplCode, String s, String text1, String text2)
	{
		super(code, supplCode, s, text1, text2);
	}

	public EElSymmetricCryptoError(int code, String s)
	{
		super(code, s);
	}

	public EElSymmetricCryptoError(int code, String s, int i1)
	{
		super(code, s, i1);
	}

	public EElSymmetricCryptoError(int code, String s, int i1, int i2)
	{
		super(code, s, i1, i2);
	}

	public EElSymmetricCryptoError(int code, String s, int i1, int i2, int i3)
	{
		super(code, s, i1, i2, i3);
	}

	public EElSymmetricCryptoError(int code, String s, int i1, int i2, int i3, int i4)
	{
		super(code, s, i1, i2, i3, i4);
	}

	public EElSymmetricCryptoError(int code, String s, int i1, String text1)
	{
		super(code, s, i1, text1);
	}

	public EElSymmetricCryptoError(int code, String s, Exception e)
	{
		// A bare null as the third argument does not compile: this overload and the String one are
		// equally specific, so the Object overload cannot settle it either.
		super(code, s, e);
	}

	// The one argument fills the single placeholder of s (e.g. "Unsupported algorithm (%d)").
	public EElSymmetricCryptoError(int code, String s, Object arg)
	{
		// An int argument never arrives here, because Java picks (int, String, int) by exact match
		// before boxing. A String goes to (int, String, String). Only other types reach this
		// constructor, for example an Integer or a long. Here the argument is formatted into s
		// before the superclass sees it.
		super(code, SBStrUtils.format(s, new Object[] { arg }));
	}

	public EElSymmetricCryptoError(int code, String s, String text1)
	{
		super(code, s, text1);
	}

	public EElSymmetricCryptoError(int code, String s, String text1, int i1)
	{
		super(code, s, text1, i1);
	}

	public EElSymmetricCryptoError(int code, String s, String text1, int i1, int i2)
	{
		super(code, s, text1, i1, i2);
	}

	public EElSymmetricCryptoError(int code, String s, String text1, String text2)
	{
		super(code, s, text1, text2);
	}

	public EElSymmetricCryptoError(int code, String s, boolean messageOverload)
	{
		super(code, s, messageOverload);
	}

	public EElSymmetricCryptoError(String s)
	{
		super(s);
	}

	public EElSymmetricCryptoError(String s, Throwable throwable)
	{
		super(s, throwable);
	}

	/**
	 * The call (s, null) is ambiguous with the Throwable constructor, so cast null there.
	 */
	public EElSymmetricCryptoError(String s, Object[] args)
	{
		super(s, args);
	}

	public EElSymmetricCryptoError(Throwable throwable)
	{
		super(throwable);
	}

	/**
	 * This block runs once, when the class is first initialized. The helper is empty, so
	 * initialization does nothing else.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
