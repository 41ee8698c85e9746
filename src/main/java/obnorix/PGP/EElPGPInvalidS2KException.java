package obnorix.PGP;

/**
 * A subtype of EElPGPException, so handlers for that error also catch it; every constructor only forwards its arguments.
 */
public class EElPGPInvalidS2KException extends EElPGPException
{
	public EElPGPInvalidS2KException()
	{
		super();
	}

	public EElPGPInvalidS2KException(int code, int supplCode, String s)
	{
		super(code, supplCode, s);
	}

	public EElPGPInvalidS2KException(int code, int supplCode, String s, int i1)
	{
		super(code, supplCode, s, i1);
	}

	public EElPGPInvalidS2KException(int code, int supplCode, String s, int i1, int i2)
	{
		super(code, supplCode, s, i1, i2);
	}

	public EElPGPInvalidS2KException(int code, int supplCode, String s, int i1, String text1)
	{
		super(code, supplCode, s, i1, text1);
	}

	public EElPGPInvalidS2KException(int code, int supplCode, String s, String text1)
	{
		super(code, supplCode, s, text1);
	}

	public EElPGPInvalidS2KException(int code, int supplCode, String s, String text1, String text2)
	{
		super(code, supplCode, s, text1, text2);
	}

	public EElPGPInvalidS2KException(int code, String s)
	{
		super(code, s);
	}

	public EElPGPInvalidS2KException(int code, String s, int i1)
	{
		super(code, s, i1);
	}

	public EElPGPInvalidS2KException(int code, String s, int i1, int i2)
	{
		super(code, s, i1, i2);
	}

	public EElPGPInvalidS2KException(int code, String s, int i1, int i2, int i3)
	{
		super(code, s, i1, i2, i3);
	}

	public EElPGPInvalidS2KException(int code, String s, int i1, int i2, int i3, int i4)
	{
		super(code, s, i1, i2, i3, i4);
	}

	public EElPGPInvalidS2KException(int code, String s, int i1, String text1)
	{
		super(code, s, i1, text1);
	}

	/**
	 * A bare null as the third argument fits both this and the (int, String, String) overload, so
	 * such a call needs a cast to compile.
	 */
	public EElPGPInvalidS2KException(int code, String s, Exception e)
	{
		super(code, s, e);
	}

	public EElPGPInvalidS2KException(int code, String s, String text1)
	{
		super(code, s, text1);
	}

	public EElPGPInvalidS2KException(int code, String s, String text1, int i1)
	{
		super(code, s, text1, i1);
	}

	public EElPGPInvalidS2KException(int code, String s, String text1, int i1, int i2)
	{
		super(code, s, text1, i1, i2);
	}

	public EElPGPInvalidS2KException(int code, String s, String text1, String text2)
	{
		super(code, s, text1, text2);
	}

	public EElPGPInvalidS2KException(int code, String s, boolean messageOverload)
	{
		super(code, s, messageOverload);
	}

	public EElPGPInvalidS2KException(String s)
	{
		super(s);
	}

	public EElPGPInvalidS2KException(String s, Throwable throwable)
	{
		super(s, throwable);
	}

	public EElPGPInvalidS2KException(String s, Object[] args)
	{
		super(s, args);
	}

	public EElPGPInvalidS2KException(Throwable throwable)
	{
		super(throwable);
	}

	/**
	 * Runs once, when the class is first initialized and before any constructor body; the helper
	 * below is empty, so for now it does nothing.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Public and static, so outside code can call it again; anything added here must cope with
	 * running more than once.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}
}
