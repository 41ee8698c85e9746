/*
 * Declares an exception type that extends EElPDFError alongside EElPDFDocumentError, so code can
 * catch the two separately or together through their shared parent. Each constructor forwards its
 * parameters to the EElPDFError constructor of identical signature and adds no fields or checks.
 */
package obnorix.PDF;

public class EElPDFParseError extends EElPDFError
{

	public EElPDFParseError ()
	{
		super();
	}

	public EElPDFParseError (String msg, Object[] args)
	{
		super(msg, args);
	}

	public EElPDFParseError (String message)
	{
		super(message);
	}

	public EElPDFParseError (Throwable cause)
	{
		super(cause);
	}

	public EElPDFParseError (String message, Throwable cause)
	{
		super(message, cause);
	}

	public EElPDFParseError (int errorCode, String message)
	{
		super(errorCode, message);
	}

	/**
	 * An int third argument binds here as addCode. A String third argument goes to (int, String,
	 * String) instead, and a boolean goes to the errorStack form.
	 */
	public EElPDFParseError (int errorCode, String message, int addCode)
	{
		super(errorCode, message, addCode);
	}

	public EElPDFParseError (int errorCode, String message, int addCode, int addMessage)
	{
		super(errorCode, message, addCode, addMessage);
	}

	public EElPDFParseError (int errorCode, String message, int addCode, int addMessage, int addParam3)
	{
		super(errorCode, message, addCode, addMessage, addParam3);
	}

	public EElPDFParseError (int errorCode, String message, int addCode, int addMessage, int addParam3, int addParam4)
	{
		super(errorCode, message, addCode, addMessage, addParam3, addParam4);
	}

	public EElPDFParseError (int errorCode, int subCode, String message, int addCode, String addMessage)
	{
		super(errorCode, subCode, message, addCode, addMessage);
	}

	public EElPDFParseError (int errorCode, String message, int addCode, String addMessage)
	{
		super(errorCode, message, addCode, addMessage);
	}

	/**
	 * innerException is typed Exception, not Throwable, so an Error cannot be passed here. The
	 * (Throwable) and (String, Throwable) forms accept one but carry no code.
	 */
	public EElPDFParseError (int errorCode, String message, Exception innerException)
	{
		super(errorCode, message, innerException);
	}

	public EElPDFParseError (int errorCode, String message, String addMessage)
	{
		super(errorCode, message, addMessage);
	}

	public EElPDFParseError (int errorCode, String message, String addMessage, int addParam3)
	{
		super(errorCode, message, addMessage, addParam3);
	}

	public EElPDFParseError (int errorCode, String message, String addMessage, int addParam3, int addParam4)
	{
		super(errorCode, message, addMessage, addParam3, addParam4);
	}

	/**
	 * The three Strings after the code bind to message, addMessage and addParam3 in that order.
	 * Because all share one type, swapping two of them swaps their roles with no compile error.
	 */
	public EElPDFParseError (int errorCode, String message, String addMessage, String addParam3)
	{
		super(errorCode, message, addMessage, addParam3);
	}

	public EElPDFParseError (int errorCode, int subCode, String message, String addMessage, String addParam3)
	{
		super(errorCode, subCode, message, addMessage, addParam3);
	}

	public EElPDFParseError (int errorCode, String message, boolean errorStack)
	{
		super(errorCode, message, errorStack);
	}

	public EElPDFParseError (int errorCode, int subCode, String message)
	{
		super(errorCode, subCode, message);
	}

	/**
	 * For (3, 4, "m", 5) this form gets errorCode 3, subCode 4 and addCode 5.
	 */
	public EElPDFParseError (int errorCode, int subCode, String message, int addCode)
	{
		super(errorCode, subCode, message, addCode);
	}

	public EElPDFParseError (int errorCode, int subCode, String message, int addCode, int addMessage)
	{
		super(errorCode, subCode, message, addCode, addMessage);
	}

	public EElPDFParseError (int errorCode, int subCode, String message, String addMessage)
	{
		super(errorCode, subCode, message, addMessage);
	}

	/**
	 * Class initialization calls an empty helper, so it sets no static state.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper()
	{
	}
}
