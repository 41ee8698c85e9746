/*
 * Specializes EElFTPSError without adding fields or behaviour, so a handler that catches
 * EElFTPSError or EObnoRixError also catches it. Each constructor passes its arguments unchanged
 * to the EElFTPSError constructor of the same shape, which passes them on to EObnoRixError.
 */
package obnorix.FTPSClient;

public class EElFTPSUnacceptedReplyError extends EElFTPSError
{
	/**
	 * The JVM initialises EElFTPSError before this class, so the parent's static helper runs first
	 * and this one runs after it.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Leaves every value to the no-argument constructors up the chain.
	 */
	public EElFTPSUnacceptedReplyError()
	{
		super();
	}

	public EElFTPSUnacceptedReplyError(int code, int minorCode, String message)
	{
		super(code, minorCode, message);
	}

	public EElFTPSUnacceptedReplyError(int code, String message, int minorCode)
	{
		super(code, message, minorCode);
	}

	public EElFTPSUnacceptedReplyError(int code, int minorCode, String message, int param1)
	{
		super(code, minorCode, message, param1);
	}

	public EElFTPSUnacceptedReplyError(int code, int minorCode, String message, String param1)
	{
		super(code, minorCode, message, param1);
	}

	public EElFTPSUnacceptedReplyError(int code, int minorCode, String message, int param1, String param2)
	{
		super(code, minorCode, message, param1, param2);
	}

	public EElFTPSUnacceptedReplyError(int code, int minorCode, String message, String param1, String param2)
	{
		super(code, minorCode, message, param1, param2);
	}

	public EElFTPSUnacceptedReplyError(int code, String message)
	{
		super(code, message);
	}

	public EElFTPSUnacceptedReplyError(int code, String message, int minorCode, int param1)
	{
		super(code, message, minorCode, param1);
	}

	public EElFTPSUnacceptedReplyError(int code, String message, String param1, int minorCode)
	{
		super(code, message, param1, minorCode);
	}

	/**
	 * Accepts any Throwable; the (code, message, Exception) overload also carries a code and a
	 * message.
	 */
	public EElFTPSUnacceptedReplyError(Throwable t)
	{
		super(t);
	}

	public EElFTPSUnacceptedReplyError(int code, String message, Exception e)
	{
		super(code, message, e);
	}

	public EElFTPSUnacceptedReplyError(int code, int minorCode, String message, int param1, int param2)
	{
		super(code, minorCode, message, param1, param2);
	}

	public EElFTPSUnacceptedReplyError(int code, String message, int minorCode, int param1, int param2)
	{
		super(code, message, minorCode, param1, param2);
	}

	public EElFTPSUnacceptedReplyError(int code, String message, int minorCode, int param1, int param2, int param3)
	{
		super(code, message, minorCode, param1, param2, param3);
	}

	/**
	 * The array is a single parameter, not varargs, so callers must build the array themselves.
	 */
	public EElFTPSUnacceptedReplyError(String message, Object[] args)
	{
		super(message, args);
	}

	public EElFTPSUnacceptedReplyError(int code, String message, boolean oldSpec)
	{
		super(code, message, oldSpec);
	}

	public EElFTPSUnacceptedReplyError(int code, String message, String param1)
	{
		super(code, message, param1);
	}

	/**
	 * A bare null argument is ambiguous here against the Throwable constructor; a cast selects
	 * one.
	 */
	public EElFTPSUnacceptedReplyError(String message)
	{
		super(message);
	}

	public EElFTPSUnacceptedReplyError(String message, Throwable cause)
	{
		super(message, cause);
	}

	public EElFTPSUnacceptedReplyError(int code, String message, int minorCode, String param1)
	{
		super(code, message, minorCode, param1);
	}

	/**
	 * Takes five values with param1 before minorCode; (1, "m", "p", 2, 3) resolves here.
	 */
	public EElFTPSUnacceptedReplyError(int code, String message, String param1, int minorCode, int param2)
	{
		super(code, message, param1, minorCode, param2);
	}

	public EElFTPSUnacceptedReplyError(int code, String message, String param1, String param2)
	{
		super(code, message, param1, param2);
	}

	/**
	 * Static, so it hides EElFTPSError's helper of the same name instead of overriding it; the
	 * static block in this class calls this version.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}
}
