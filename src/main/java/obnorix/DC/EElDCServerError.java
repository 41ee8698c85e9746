/*
 * Exception class between EObnoRixError and two subclasses that declare the same constructor list,
 * so every argument form accepted here is accepted by them too. Catching this type therefore also
 * catches both subclasses, but not EElDCSigningError, which extends EObnoRixError directly.
 */
package obnorix.DC;

import obnorix.Base.EObnoRixError;

/**
 * Common parent for the sign-handler errors in this package. Every constructor passes its
 * arguments unchanged to EObnoRixError.
 */
public class EElDCServerError extends EObnoRixError
{
	static {
        // fpc_init_typed_consts_helper is empty, so this initialiser has no effect beyond
        // triggering the call.
        fpc_init_typed_consts_helper();
	}

	public EElDCServerError()
	{
		super();
	}

	public EElDCServerError(String msg)
	{
		super(msg);
	}

	public EElDCServerError(String msg, Object[] args)
	{
		// A literal null second argument makes this and (String, Throwable) equally applicable, so
		// the call needs a cast.
		super(msg, args);
	}

	public EElDCServerError(String msg, Throwable cause)
	{
		super(msg, cause);
	}

	public EElDCServerError(Throwable cause)
	{
		super(cause);
	}

	/**
	 * The second int precedes the message. The (int, String, int) form places it after, and the
	 * two reach different EObnoRixError constructors.
	 */
	public EElDCServerError(int errCode, int errClass, String msg)
	{
		super(errCode, errClass, msg);
	}

	public EElDCServerError(int errCode, int errClass, String msg, int addErrCode)
	{
		super(errCode, errClass, msg, addErrCode);
	}

	public EElDCServerError(int errCode, int errClass, String msg, String param)
	{
		super(errCode, errClass, msg, param);
	}

	public EElDCServerError(int errCode, int errClass, String msg, int addErrCode, String param)
	{
		super(errCode, errClass, msg, addErrCode, param);
	}

	public EElDCServerError(int errCode, int errClass, String msg, String param1, String param2)
	{
		super(errCode, errClass, msg, param1, param2);
	}

	public EElDCServerError(int errCode, int errClass, String msg, int addErrCode, int addErrClass)
	{
		super(errCode, errClass, msg, addErrCode, addErrClass);
	}

	public EElDCServerError(int errCode, String msg)
	{
		super(errCode, msg);
	}

	public EElDCServerError(int errCode, String msg, int errClass)
	{
		super(errCode, msg, errClass);
	}

	/**
	 * Only a boolean third argument selects this overload. An int goes to (int, String, int).
	 */
	public EElDCServerError(int errCode, String msg, boolean someBool)
	{
		super(errCode, msg, someBool);
	}

	/**
	 * A literal null third argument matches this and (int, String, Exception) and will not compile
	 * without a cast.
	 */
	public EElDCServerError(int errCode, String msg, String param)
	{
		super(errCode, msg, param);
	}

	public EElDCServerError(int errCode, String msg, int errClass, String addMsg)
	{
		super(errCode, msg, errClass, addMsg);
	}

	public EElDCServerError(int errCode, String msg, int errClass, int addErrCode)
	{
		super(errCode, msg, errClass, addErrCode);
	}

	public EElDCServerError(int errCode, String msg, int errClass, int addErrCode, int addErrClass)
	{
		super(errCode, msg, errClass, addErrCode, addErrClass);
	}

	public EElDCServerError(int errCode, String msg, int errClass, int addErrCode, int addErrClass, int extraCode)
	{
		super(errCode, msg, errClass, addErrCode, addErrClass, extraCode);
	}

	/**
	 * String-then-int chooses this form. int-then-String chooses (int, String, int, String).
	 */
	public EElDCServerError(int errCode, String msg, String param, int addErrClass)
	{
		super(errCode, msg, param, addErrClass);
	}

	public EElDCServerError(int errCode, String msg, String param, String addMsg)
	{
		super(errCode, msg, param, addMsg);
	}

	public EElDCServerError(int errCode, String msg, String param, int errClass, int addErrCode)
	{
		super(errCode, msg, param, errClass, addErrCode);
	}

	public EElDCServerError(int errCode, String msg, Exception someException)
	{
		super(errCode, msg, someException);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
