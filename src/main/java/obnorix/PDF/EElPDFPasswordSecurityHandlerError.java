/*
 * Declares an exception type whose parent is EElPDFSecurityHandlerError, so catching that parent
 * also catches this type. Each constructor hands its arguments, unchanged and in order, to the
 * parent constructor with the same parameter types. The class therefore adds a distinct type to
 * catch but no behavior. The static block only calls an empty helper, so class initialization has
 * no side effects here.
 */
package obnorix.PDF;

public class EElPDFPasswordSecurityHandlerError extends EElPDFSecurityHandlerError
{

	public EElPDFPasswordSecurityHandlerError ()
	{
		super();
	}

	/**
	 * The arguments must be passed as an explicit Object[]; passing a single Throwable instead
	 * selects the (String, Throwable) overload.
	 */
	public EElPDFPasswordSecurityHandlerError (String msg, Object[] args)
	{
		super(msg, args);
	}

	public EElPDFPasswordSecurityHandlerError (String message)
	{
		super(message);
	}

	public EElPDFPasswordSecurityHandlerError (Throwable cause)
	{
		super(cause);
	}

	public EElPDFPasswordSecurityHandlerError (String message, Throwable cause)
	{
		super(message, cause);
	}

	/**
	 * The code comes first. No (String, int) overload exists, so swapping the two arguments fails
	 * to compile.
	 */
	public EElPDFPasswordSecurityHandlerError (int errorCode, String message)
	{
		super(errorCode, message);
	}

	public EElPDFPasswordSecurityHandlerError (int errorCode, String message, int addCode)
	{
		super(errorCode, message, addCode);
	}

	public EElPDFPasswordSecurityHandlerError (int errorCode, String message, int addCode, int addMessage)
	{
		super(errorCode, message, addCode, addMessage);
	}

	public EElPDFPasswordSecurityHandlerError (int errorCode, String message, int addCode, int addMessage, int addParam3)
	{
		super(errorCode, message, addCode, addMessage, addParam3);
	}

	/**
	 * This is the widest all-int form: for (1, "m", 2, 3, 4, 5), addCode is 2, addMessage 3,
	 * addParam3 4 and addParam4 5.
	 */
	public EElPDFPasswordSecurityHandlerError (int errorCode, String message, int addCode, int addMessage, int addParam3, int addParam4)
	{
		super(errorCode, message, addCode, addMessage, addParam3, addParam4);
	}

	public EElPDFPasswordSecurityHandlerError (int errorCode, int subCode, String message, int addCode, String addMessage)
	{
		super(errorCode, subCode, message, addCode, addMessage);
	}

	public EElPDFPasswordSecurityHandlerError (int errorCode, String message, int addCode, String addMessage)
	{
		super(errorCode, message, addCode, addMessage);
	}

	public EElPDFPasswordSecurityHandlerError (int errorCode, String message, Exception innerException)
	{
		super(errorCode, message, innerException);
	}

	public EElPDFPasswordSecurityHandlerError (int errorCode, String message, String addMessage)
	{
		super(errorCode, message, addMessage);
	}

	public EElPDFPasswordSecurityHandlerError (int errorCode, String message, String addMessage, int addParam3)
	{
		super(errorCode, message, addMessage, addParam3);
	}

	/**
	 * Like the all-int form but with a String in the addMessage slot; the two trailing ints map to
	 * addParam3 and then addParam4.
	 */
	public EElPDFPasswordSecurityHandlerError (int errorCode, String message, String addMessage, int addParam3, int addParam4)
	{
		super(errorCode, message, addMessage, addParam3, addParam4);
	}

	public EElPDFPasswordSecurityHandlerError (int errorCode, String message, String addMessage, String addParam3)
	{
		super(errorCode, message, addMessage, addParam3);
	}

	public EElPDFPasswordSecurityHandlerError (int errorCode, int subCode, String message, String addMessage, String addParam3)
	{
		super(errorCode, subCode, message, addMessage, addParam3);
	}

	public EElPDFPasswordSecurityHandlerError (int errorCode, String message, boolean errorStack)
	{
		super(errorCode, message, errorStack);
	}

	public EElPDFPasswordSecurityHandlerError (int errorCode, int subCode, String message)
	{
		super(errorCode, subCode, message);
	}

	public EElPDFPasswordSecurityHandlerError (int errorCode, int subCode, String message, int addCode)
	{
		super(errorCode, subCode, message, addCode);
	}

	public EElPDFPasswordSecurityHandlerError (int errorCode, int subCode, String message, int addCode, int addMessage)
	{
		super(errorCode, subCode, message, addCode, addMessage);
	}

	/**
	 * This four-argument subCode form takes a String addMessage. An int in that slot selects the
	 * (int, int, String, int) overload instead.
	 */
	public EElPDFPasswordSecurityHandlerError (int errorCode, int subCode, String message, String addMessage)
	{
		super(errorCode, subCode, message, addMessage);
	}

	/**
	 * Runs once at class initialization and calls a helper with an empty body.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper()
	{
	}
}
