/*
 * Exception type whose overloads mirror EObnoRixError one for one. Which base constructor runs
 * depends only on Java overload resolution over argument types and order. Any handler for
 * EObnoRixError catches it.
 */
package obnorix.DC;

import obnorix.Base.EObnoRixError;

/**
 * Error raised for signing failures. It derives directly from EObnoRixError, so it is not
 * caught by a handler for EElDCServerError.
 */
public class EElDCSigningError extends EObnoRixError
{
	static {
        // The helper called here is empty, so loading the class does no extra initialisation.
        fpc_init_typed_consts_helper();
	}

	public EElDCSigningError()
	{
		super();
	}

	public EElDCSigningError(String msg)
	{
		super(msg);
	}

	/**
	 * With a bare null second argument, this and (String, Throwable) are both applicable, so cast
	 * the null to pick one.
	 */
	public EElDCSigningError(String msg, Object[] args)
	{
		super(msg, args);
	}

	public EElDCSigningError(String msg, Throwable cause)
	{
		super(msg, cause);
	}

	public EElDCSigningError(Throwable cause)
	{
		super(cause);
	}

	/**
	 * The int after errCode is given before the message. The (int, String, int) form takes it
	 * after, and the two reach different base constructors.
	 */
	public EElDCSigningError(int errCode, int errClass, String msg)
	{
		super(errCode, errClass, msg);
	}

	public EElDCSigningError(int errCode, int errClass, String msg, int addErrCode)
	{
		super(errCode, errClass, msg, addErrCode);
	}

	public EElDCSigningError(int errCode, int errClass, String msg, String param)
	{
		super(errCode, errClass, msg, param);
	}

	public EElDCSigningError(int errCode, int errClass, String msg, int addErrCode, String param)
	{
		super(errCode, errClass, msg, addErrCode, param);
	}

	public EElDCSigningError(int errCode, int errClass, String msg, String param1, String param2)
	{
		super(errCode, errClass, msg, param1, param2);
	}

	public EElDCSigningError(int errCode, int errClass, String msg, int addErrCode, int addErrClass)
	{
		super(errCode, errClass, msg, addErrCode, addErrClass);
	}

	public EElDCSigningError(int errCode, String msg)
	{
		super(errCode, msg);
	}

	public EElDCSigningError(int errCode, String msg, int errClass)
	{
		super(errCode, msg, errClass);
	}

	/**
	 * A boolean third argument selects this form. An int selects (int, String, int).
	 */
	public EElDCSigningError(int errCode, String msg, boolean someBool)
	{
		super(errCode, msg, someBool);
	}

	/**
	 * A bare null third argument is ambiguous between this and (int, String, Exception) and
	 * requires a cast.
	 */
	public EElDCSigningError(int errCode, String msg, String param)
	{
		super(errCode, msg, param);
	}

	public EElDCSigningError(int errCode, String msg, int errClass, String addMsg)
	{
		super(errCode, msg, errClass, addMsg);
	}

	public EElDCSigningError(int errCode, String msg, int errClass, int addErrCode)
	{
		super(errCode, msg, errClass, addErrCode);
	}

	public EElDCSigningError(int errCode, String msg, int errClass, int addErrCode, int addErrClass)
	{
		super(errCode, msg, errClass, addErrCode, addErrClass);
	}

	public EElDCSigningError(int errCode, String msg, int errClass, int addErrCode, int addErrClass, int extraCode)
	{
		super(errCode, msg, errClass, addErrCode, addErrClass, extraCode);
	}

	/**
	 * The String-then-int order picks this overload, while int-then-String picks (int, String,
	 * int, String).
	 */
	public EElDCSigningError(int errCode, String msg, String param, int addErrClass)
	{
		super(errCode, msg, param, addErrClass);
	}

	public EElDCSigningError(int errCode, String msg, String param, String addMsg)
	{
		super(errCode, msg, param, addMsg);
	}

	public EElDCSigningError(int errCode, String msg, String param, int errClass, int addErrCode)
	{
		super(errCode, msg, param, errClass, addErrCode);
	}

	public EElDCSigningError(int errCode, String msg, Exception someException)
	{
		super(errCode, msg, someException);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
