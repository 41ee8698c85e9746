package obnorix.PGP;

import obnorix.Base.EObnoRixError;

/**
 * Error raised by the PGP code; every constructor only forwards its arguments to EObnoRixError.
 */
public class EElPGPException extends EObnoRixError
{
	/**
	 * Passes nothing on, so message and codes are what EObnoRixError's own no-argument constructor
	 * sets.
	 */
	public EElPGPException()
	{
		super();
	}

	public EElPGPException(int code, int supplCode, String s)
	{
		super(code, supplCode, s);
	}

	public EElPGPException(int code, int supplCode, String s, int i1)
	{
		super(code, supplCode, s, i1);
	}

	public EElPGPException(int code, int supplCode, String s, int i1, int i2)
	{
		super(code, supplCode, s, i1, i2);
	}

	public EElPGPException(int code, int supplCode, String s, int i1, String text1)
	{
		super(code, supplCode, s, i1, text1);
	}

	public EElPGPException(int code, int supplCode, String s, String text1)
	{
		super(code, supplCode, s, text1);
	}

	public EElPGPException(int code, int supplCode, String s, String text1, String text2)
	{
		super(code, supplCode, s, text1, text2);
	}

	public EElPGPException(int code, String s)
	{
		super(code, s);
	}

	public EElPGPException(int code, String s, int i1)
	{
		super(code, s, i1);
	}

	public EElPGPException(int code, String s, int i1, int i2)
	{
		super(code, s, i1, i2);
	}

	public EElPGPException(int code, String s, int i1, int i2, int i3)
	{
		super(code, s, i1, i2, i3);
	}

	public EElPGPException(int code, String s, int i1, int i2, int i3, int i4)
	{
		super(code, s, i1, i2, i3, i4);
	}

	/**
	 * Putting the String before the int selects the (code, s, text1, i1) constructor instead.
	 */
	public EElPGPException(int code, String s, int i1, String text1)
	{
		super(code, s, i1, text1);
	}

	/**
	 * A literal null third argument does not compile, since it fits both this and the String
	 * overload below; cast it.
	 */
	public EElPGPException(int code, String s, Exception e)
	{
		super(code, s, e);
	}

	public EElPGPException(int code, String s, String text1)
	{
		super(code, s, text1);
	}

	public EElPGPException(int code, String s, String text1, int i1)
	{
		super(code, s, text1, i1);
	}

	public EElPGPException(int code, String s, String text1, int i1, int i2)
	{
		super(code, s, text1, i1, i2);
	}

	public EElPGPException(int code, String s, String text1, String text2)
	{
		super(code, s, text1, text2);
	}

	public EElPGPException(int code, String s, boolean messageOverload)
	{
		super(code, s, messageOverload);
	}

	public EElPGPException(String s)
	{
		super(s);
	}

	public EElPGPException(String s, Throwable throwable)
	{
		super(s, throwable);
	}

	/**
	 * A literal null second argument fits both this and the Throwable overload and needs a cast to
	 * compile.
	 */
	public EElPGPException(String s, Object[] args)
	{
		super(s, args);
	}

	public EElPGPException(Throwable throwable)
	{
		super(throwable);
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
