/*
 * Acts as the direct parent of EElFTPSUnacceptedReplyError and repeats EObnoRixError's overload
 * set. Callers choose an overload by the order and types of the code, minor code, message, extra
 * values or cause they pass. Loading the class calls an empty static helper.
 */
package obnorix.FTPSClient;

import obnorix.Base.EObnoRixError;

/**
 * FTPS error type; all constructors forward unchanged to EObnoRixError.
 */
public class EElFTPSError extends EObnoRixError
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	public EElFTPSError()
	{
		super();
	}

	/**
	 * Argument order decides the overload: (7, 1, "msg") lands here, while (7, "msg", 1) takes the
	 * next constructor.
	 */
	public EElFTPSError(int code, int minorCode, String message)
	{
		super(code, minorCode, message);
	}

	public EElFTPSError(int code, String message, int minorCode)
	{
		super(code, message, minorCode);
	}

	public EElFTPSError(int code, int minorCode, String message, int param1)
	{
		super(code, minorCode, message, param1);
	}

	public EElFTPSError(int code, int minorCode, String message, String param1)
	{
		super(code, minorCode, message, param1);
	}

	public EElFTPSError(int code, int minorCode, String message, int param1, String param2)
	{
		super(code, minorCode, message, param1, param2);
	}

	public EElFTPSError(int code, int minorCode, String message, String param1, String param2)
	{
		super(code, minorCode, message, param1, param2);
	}

	/**
	 * No minor code is passed here, so EObnoRixError alone decides its value.
	 */
	public EElFTPSError(int code, String message)
	{
		super(code, message);
	}

	public EElFTPSError(int code, String message, int minorCode, int param1)
	{
		super(code, message, minorCode, param1);
	}

	public EElFTPSError(int code, String message, String param1, int minorCode)
	{
		super(code, message, param1, minorCode);
	}

	public EElFTPSError(Throwable t)
	{
		super(t);
	}

	public EElFTPSError(int code, String message, Exception e)
	{
		super(code, message, e);
	}

	public EElFTPSError(int code, int minorCode, String message, int param1, int param2)
	{
		super(code, minorCode, message, param1, param2);
	}

	/**
	 * (1, "m", 2, 3, 4) resolves here; one more trailing int selects the next overload.
	 */
	public EElFTPSError(int code, String message, int minorCode, int param1, int param2)
	{
		super(code, message, minorCode, param1, param2);
	}

	public EElFTPSError(int code, String message, int minorCode, int param1, int param2, int param3)
	{
		super(code, message, minorCode, param1, param2, param3);
	}

	public EElFTPSError(String message, Object[] args)
	{
		super(message, args);
	}

	/**
	 * oldSpec is passed on untouched; its meaning is settled in EObnoRixError.
	 */
	public EElFTPSError(int code, String message, boolean oldSpec)
	{
		super(code, message, oldSpec);
	}

	public EElFTPSError(int code, String message, String param1)
	{
		super(code, message, param1);
	}

	/**
	 * new EElFTPSError(null) is ambiguous between this and the Throwable constructor and will not
	 * compile without a cast.
	 */
	public EElFTPSError(String message)
	{
		super(message);
	}

	public EElFTPSError(String message, Throwable cause)
	{
		super(message, cause);
	}

	public EElFTPSError(int code, String message, int minorCode, String param1)
	{
		super(code, message, minorCode, param1);
	}

	public EElFTPSError(int code, String message, String param1, int minorCode, int param2)
	{
		super(code, message, param1, minorCode, param2);
	}

	public EElFTPSError(int code, String message, String param1, String param2)
	{
		super(code, message, param1, param2);
	}

	/**
	 * The body is empty, so the static initializer above changes no state.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}
}
