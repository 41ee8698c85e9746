/*
 * Exception type whose overloads mirror those of EObnoRixError. Which base constructor runs is
 * decided only by Java overload resolution on the argument types and their order. It derives
 * directly from EObnoRixError, not from EElDCServerError, so a handler for EElDCServerError does
 * not catch it.
 */
package obnorix.DC;

import obnorix.Base.EObnoRixError;

/**
 * Error raised for authenticator failures. Each constructor passes its arguments straight to
 * EObnoRixError, so code and class values mean exactly what they mean in the base type.
 */
public class EElAuthenticatorError extends EObnoRixError
{
	static {
        // fpc_init_typed_consts_helper has an empty body, so loading the class performs no extra
        // setup.
        fpc_init_typed_consts_helper();
	}

	public EElAuthenticatorError()
	{
		super();
	}

	public EElAuthenticatorError(String msg)
	{
		super(msg);
	}

	/**
	 * A literal null as the second argument matches both this overload and the (String, Throwable)
	 * one, so the call will not compile until the null is cast.
	 */
	public EElAuthenticatorError(String msg, Object[] args)
	{
		super(msg, args);
	}

	public EElAuthenticatorError(String msg, Throwable cause)
	{
		super(msg, cause);
	}

	public EElAuthenticatorError(Throwable cause)
	{
		super(cause);
	}

	/**
	 * Here the second int precedes the message. The (int, String, int) form puts it after the
	 * message, and the two reach different base constructors.
	 */
	public EElAuthenticatorError(int errCode, int errClass, String msg)
	{
		super(errCode, errClass, msg);
	}

	public EElAuthenticatorError(int errCode, int errClass, String msg, int addErrCode)
	{
		super(errCode, errClass, msg, addErrCode);
	}

	public EElAuthenticatorError(int errCode, int errClass, String msg, String param)
	{
		super(errCode, errClass, msg, param);
	}

	public EElAuthenticatorError(int errCode, int errClass, String msg, int addErrCode, String param)
	{
		super(errCode, errClass, msg, addErrCode, param);
	}

	public EElAuthenticatorError(int errCode, int errClass, String msg, String param1, String param2)
	{
		super(errCode, errClass, msg, param1, param2);
	}

	public EElAuthenticatorError(int errCode, int errClass, String msg, int addErrCode, int addErrClass)
	{
		super(errCode, errClass, msg, addErrCode, addErrClass);
	}

	public EElAuthenticatorError(int errCode, String msg)
	{
		super(errCode, msg);
	}

	public EElAuthenticatorError(int errCode, String msg, int errClass)
	{
		super(errCode, msg, errClass);
	}

	/**
	 * Only a boolean third argument selects this form. An int selects the (int, String, int)
	 * overload instead.
	 */
	public EElAuthenticatorError(int errCode, String msg, boolean someBool)
	{
		super(errCode, msg, someBool);
	}

	/**
	 * A literal null third argument fits both this overload and the (int, String, Exception) one
	 * and fails to compile without a cast.
	 */
	public EElAuthenticatorError(int errCode, String msg, String param)
	{
		super(errCode, msg, param);
	}

	public EElAuthenticatorError(int errCode, String msg, int errClass, String addMsg)
	{
		super(errCode, msg, errClass, addMsg);
	}

	public EElAuthenticatorError(int errCode, String msg, int errClass, int addErrCode)
	{
		super(errCode, msg, errClass, addErrCode);
	}

	public EElAuthenticatorError(int errCode, String msg, int errClass, int addErrCode, int addErrClass)
	{
		super(errCode, msg, errClass, addErrCode, addErrClass);
	}

	public EElAuthenticatorError(int errCode, String msg, int errClass, int addErrCode, int addErrClass, int extraCode)
	{
		super(errCode, msg, errClass, addErrCode, addErrClass, extraCode);
	}

	/**
	 * The String-then-int order selects this form, while int-then-String selects the (int, String,
	 * int, String) overload.
	 */
	public EElAuthenticatorError(int errCode, String msg, String param, int addErrClass)
	{
		super(errCode, msg, param, addErrClass);
	}

	public EElAuthenticatorError(int errCode, String msg, String param, String addMsg)
	{
		super(errCode, msg, param, addMsg);
	}

	public EElAuthenticatorError(int errCode, String msg, String param, int errClass, int addErrCode)
	{
		super(errCode, msg, param, errClass, addErrCode);
	}

	public EElAuthenticatorError(int errCode, String msg, Exception someException)
	{
		super(errCode, msg, someException);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
