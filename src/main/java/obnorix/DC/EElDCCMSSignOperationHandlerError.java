/*
 * Subclass of EElDCServerError that adds no fields or checks. Each constructor forwards its
 * arguments unchanged to the parent overload with the same parameter list. Because the chain runs
 * through EElDCServerError to EObnoRixError, a catch for either of those also catches this type.
 */
package obnorix.DC;

public class EElDCCMSSignOperationHandlerError extends EElDCServerError
{
	static {
        // The called helper is empty, so nothing is initialised when the class loads.
        fpc_init_typed_consts_helper();
	}

	public EElDCCMSSignOperationHandlerError()
	{
		super();
	}

	public EElDCCMSSignOperationHandlerError(String msg)
	{
		super(msg);
	}

	public EElDCCMSSignOperationHandlerError(String msg, Object[] args)
	{
		// With a literal null second argument, this overload and (String, Throwable) both apply,
		// so the call does not compile without a cast.
		super(msg, args);
	}

	public EElDCCMSSignOperationHandlerError(String msg, Throwable cause)
	{
		super(msg, cause);
	}

	public EElDCCMSSignOperationHandlerError(Throwable cause)
	{
		super(cause);
	}

	/**
	 * The second int comes before the message here. The (int, String, int) overload takes it after
	 * the message, and each reaches a different parent constructor.
	 */
	public EElDCCMSSignOperationHandlerError(int errCode, int errClass, String msg)
	{
		super(errCode, errClass, msg);
	}

	public EElDCCMSSignOperationHandlerError(int errCode, int errClass, String msg, int addErrCode)
	{
		super(errCode, errClass, msg, addErrCode);
	}

	public EElDCCMSSignOperationHandlerError(int errCode, int errClass, String msg, String param)
	{
		super(errCode, errClass, msg, param);
	}

	public EElDCCMSSignOperationHandlerError(int errCode, int errClass, String msg, int addErrCode, String param)
	{
		super(errCode, errClass, msg, addErrCode, param);
	}

	public EElDCCMSSignOperationHandlerError(int errCode, int errClass, String msg, String param1, String param2)
	{
		super(errCode, errClass, msg, param1, param2);
	}

	public EElDCCMSSignOperationHandlerError(int errCode, int errClass, String msg, int addErrCode, int addErrClass)
	{
		super(errCode, errClass, msg, addErrCode, addErrClass);
	}

	public EElDCCMSSignOperationHandlerError(int errCode, String msg)
	{
		super(errCode, msg);
	}

	public EElDCCMSSignOperationHandlerError(int errCode, String msg, int errClass)
	{
		super(errCode, msg, errClass);
	}

	/**
	 * A boolean third argument selects this form, while an int third argument selects (int,
	 * String, int).
	 */
	public EElDCCMSSignOperationHandlerError(int errCode, String msg, boolean someBool)
	{
		super(errCode, msg, someBool);
	}

	/**
	 * A literal null third argument is ambiguous between this and (int, String, Exception) and
	 * must be cast.
	 */
	public EElDCCMSSignOperationHandlerError(int errCode, String msg, String param)
	{
		super(errCode, msg, param);
	}

	public EElDCCMSSignOperationHandlerError(int errCode, String msg, int errClass, String addMsg)
	{
		super(errCode, msg, errClass, addMsg);
	}

	public EElDCCMSSignOperationHandlerError(int errCode, String msg, int errClass, int addErrCode)
	{
		super(errCode, msg, errClass, addErrCode);
	}

	public EElDCCMSSignOperationHandlerError(int errCode, String msg, int errClass, int addErrCode, int addErrClass)
	{
		super(errCode, msg, errClass, addErrCode, addErrClass);
	}

	public EElDCCMSSignOperationHandlerError(int errCode, String msg, int errClass, int addErrCode, int addErrClass, int extraCode)
	{
		super(errCode, msg, errClass, addErrCode, addErrClass, extraCode);
	}

	/**
	 * Argument order matters: String then int lands here, int then String lands on the (int,
	 * String, int, String) overload.
	 */
	public EElDCCMSSignOperationHandlerError(int errCode, String msg, String param, int addErrClass)
	{
		super(errCode, msg, param, addErrClass);
	}

	public EElDCCMSSignOperationHandlerError(int errCode, String msg, String param, String addMsg)
	{
		super(errCode, msg, param, addMsg);
	}

	public EElDCCMSSignOperationHandlerError(int errCode, String msg, String param, int errClass, int addErrCode)
	{
		super(errCode, msg, param, errClass, addErrCode);
	}

	public EElDCCMSSignOperationHandlerError(int errCode, String msg, Exception someException)
	{
		super(errCode, msg, someException);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
