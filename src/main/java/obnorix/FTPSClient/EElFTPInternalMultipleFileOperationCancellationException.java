/*
 * Defines an EObnoRixError subtype that adds no state. Its overloads take combinations of a code,
 * a minor code, a message, extra int or String parameters, an argument array, a boolean flag or a
 * cause. Loading the class runs an empty static helper.
 */
package obnorix.FTPSClient;

import obnorix.Base.EObnoRixError;

/**
 * Every constructor only forwards to the matching EObnoRixError constructor, so code, minor
 * code and message handling are decided there.
 */
public class EElFTPInternalMultipleFileOperationCancellationException extends EObnoRixError
{
	/**
	 * Runs once at class initialisation; the helper's body is empty, so this adds no work.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}

	public EElFTPInternalMultipleFileOperationCancellationException()
	{
		super();
	}

	public EElFTPInternalMultipleFileOperationCancellationException(int code, int minorCode, String message)
	{
		super(code, minorCode, message);
	}

	/**
	 * Takes the same values as the (code, minorCode, message) overload with the message moved
	 * second; a call such as (5, "x", 2) resolves here, while (5, 2, "x") resolves to the previous
	 * one.
	 */
	public EElFTPInternalMultipleFileOperationCancellationException(int code, String message, int minorCode)
	{
		super(code, message, minorCode);
	}

	public EElFTPInternalMultipleFileOperationCancellationException(int code, int minorCode, String message, int param1)
	{
		super(code, minorCode, message, param1);
	}

	public EElFTPInternalMultipleFileOperationCancellationException(int code, int minorCode, String message, String param1)
	{
		super(code, minorCode, message, param1);
	}

	public EElFTPInternalMultipleFileOperationCancellationException(int code, int minorCode, String message, int param1, String param2)
	{
		super(code, minorCode, message, param1, param2);
	}

	public EElFTPInternalMultipleFileOperationCancellationException(int code, int minorCode, String message, String param1, String param2)
	{
		super(code, minorCode, message, param1, param2);
	}

	public EElFTPInternalMultipleFileOperationCancellationException(int code, String message)
	{
		super(code, message);
	}

	public EElFTPInternalMultipleFileOperationCancellationException(int code, String message, int minorCode, int param1)
	{
		super(code, message, minorCode, param1);
	}

	/**
	 * param1 precedes minorCode in this overload, so (1, "m", "p", 3) lands here, while (1, "m",
	 * 3, "p") picks the overload that takes minorCode third.
	 */
	public EElFTPInternalMultipleFileOperationCancellationException(int code, String message, String param1, int minorCode)
	{
		super(code, message, param1, minorCode);
	}

	/**
	 * A bare null argument matches both this and the String constructor and fails to compile; cast
	 * it to pick one.
	 */
	public EElFTPInternalMultipleFileOperationCancellationException(Throwable t)
	{
		super(t);
	}

	/**
	 * Takes an Exception rather than any Throwable, so an Error cause cannot be passed through
	 * this overload.
	 */
	public EElFTPInternalMultipleFileOperationCancellationException(int code, String message, Exception e)
	{
		super(code, message, e);
	}

	public EElFTPInternalMultipleFileOperationCancellationException(int code, int minorCode, String message, int param1, int param2)
	{
		super(code, minorCode, message, param1, param2);
	}

	public EElFTPInternalMultipleFileOperationCancellationException(int code, String message, int minorCode, int param1, int param2)
	{
		super(code, message, minorCode, param1, param2);
	}

	/**
	 * Three int parameters follow minorCode; with only two, the call resolves to the preceding
	 * overload instead.
	 */
	public EElFTPInternalMultipleFileOperationCancellationException(int code, String message, int minorCode, int param1, int param2, int param3)
	{
		super(code, message, minorCode, param1, param2, param3);
	}

	public EElFTPInternalMultipleFileOperationCancellationException(String message, Object[] args)
	{
		super(message, args);
	}

	public EElFTPInternalMultipleFileOperationCancellationException(int code, String message, boolean oldSpec)
	{
		super(code, message, oldSpec);
	}

	public EElFTPInternalMultipleFileOperationCancellationException(int code, String message, String param1)
	{
		super(code, message, param1);
	}

	public EElFTPInternalMultipleFileOperationCancellationException(String message)
	{
		super(message);
	}

	public EElFTPInternalMultipleFileOperationCancellationException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public EElFTPInternalMultipleFileOperationCancellationException(int code, String message, int minorCode, String param1)
	{
		super(code, message, minorCode, param1);
	}

	public EElFTPInternalMultipleFileOperationCancellationException(int code, String message, String param1, int minorCode, int param2)
	{
		super(code, message, param1, minorCode, param2);
	}

	public EElFTPInternalMultipleFileOperationCancellationException(int code, String message, String param1, String param2)
	{
		super(code, message, param1, param2);
	}

	/**
	 * Public and static, so a subclass that declares the same name hides it rather than overriding
	 * it.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}
}
