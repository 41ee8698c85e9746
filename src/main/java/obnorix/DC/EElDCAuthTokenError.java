/*
 * Exception type with a full set of overloads matching EObnoRixError. A throw site picks the base
 * constructor only through the argument types and their order. Because it extends EObnoRixError
 * directly, it is caught by handlers for that type but not by handlers for EElDCServerError.
 */
package obnorix.DC;

import obnorix.Base.EObnoRixError;

/**
 * Error raised for authentication token failures. Every constructor delegates unchanged to
 * EObnoRixError and adds no state or checks of its own.
 */
public class EElDCAuthTokenError extends EObnoRixError
{
	static {
        // The helper called here is empty, so class loading does nothing beyond the normal static
        // setup.
        fpc_init_typed_consts_helper();
	}

	public EElDCAuthTokenError()
	{
		super();
	}

	public EElDCAuthTokenError(String msg)
	{
		super(msg);
	}

	/**
	 * Passing a bare null as the second argument is ambiguous between this overload and (String,
	 * Throwable). Cast it to choose.
	 */
	public EElDCAuthTokenError(String msg, Object[] args)
	{
		super(msg, args);
	}

	public EElDCAuthTokenError(String msg, Throwable cause)
	{
		super(msg, cause);
	}

	public EElDCAuthTokenError(Throwable cause)
	{
		super(cause);
	}

	/**
	 * The int after errCode is passed before the message. In the (int, String, int) overload it
	 * comes after, and the two map to different base constructors.
	 */
	public EElDCAuthTokenError(int errCode, int errClass, String msg)
	{
		super(errCode, errClass, msg);
	}

	public EElDCAuthTokenError(int errCode, int errClass, String msg, int addErrCode)
	{
		super(errCode, errClass, msg, addErrCode);
	}

	public EElDCAuthTokenError(int errCode, int errClass, String msg, String param)
	{
		super(errCode, errClass, msg, param);
	}

	public EElDCAuthTokenError(int errCode, int errClass, String msg, int addErrCode, String param)
	{
		super(errCode, errClass, msg, addErrCode, param);
	}

	public EElDCAuthTokenError(int errCode, int errClass, String msg, String param1, String param2)
	{
		super(errCode, errClass, msg, param1, param2);
	}

	public EElDCAuthTokenError(int errCode, int errClass, String msg, int addErrCode, int addErrClass)
	{
		super(errCode, errClass, msg, addErrCode, addErrClass);
	}

	public EElDCAuthTokenError(int errCode, String msg)
	{
		super(errCode, msg);
	}

	public EElDCAuthTokenError(int errCode, String msg, int errClass)
	{
		super(errCode, msg, errClass);
	}

	/**
	 * Chosen only when the third argument is a boolean. An int third argument goes to the (int,
	 * String, int) form.
	 */
	public EElDCAuthTokenError(int errCode, String msg, boolean someBool)
	{
		super(errCode, msg, someBool);
	}

	/**
	 * A bare null third argument matches this and the (int, String, Exception) overload, so it
	 * needs a cast.
	 */
	public EElDCAuthTokenError(int errCode, String msg, String param)
	{
		super(errCode, msg, param);
	}

	public EElDCAuthTokenError(int errCode, String msg, int errClass, String addMsg)
	{
		super(errCode, msg, errClass, addMsg);
	}

	public EElDCAuthTokenError(int errCode, String msg, int errClass, int addErrCode)
	{
		super(errCode, msg, errClass, addErrCode);
	}

	public EElDCAuthTokenError(int errCode, String msg, int errClass, int addErrCode, int addErrClass)
	{
		super(errCode, msg, errClass, addErrCode, addErrClass);
	}

	public EElDCAuthTokenError(int errCode, String msg, int errClass, int addErrCode, int addErrClass, int extraCode)
	{
		super(errCode, msg, errClass, addErrCode, addErrClass, extraCode);
	}

	/**
	 * Swapping the last two argument types selects the (int, String, int, String) overload instead
	 * of this one.
	 */
	public EElDCAuthTokenError(int errCode, String msg, String param, int addErrClass)
	{
		super(errCode, msg, param, addErrClass);
	}

	public EElDCAuthTokenError(int errCode, String msg, String param, String addMsg)
	{
		super(errCode, msg, param, addMsg);
	}

	public EElDCAuthTokenError(int errCode, String msg, String param, int errClass, int addErrCode)
	{
		super(errCode, msg, param, errClass, addErrCode);
	}

	public EElDCAuthTokenError(int errCode, String msg, Exception someException)
	{
		super(errCode, msg, someException);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
