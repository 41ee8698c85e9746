/*
 * Defines an exception type deriving from EElPDFError, so a catch of EElPDFError also catches it.
 * Each constructor forwards its arguments unchanged to the EElPDFError constructor with the same
 * parameter list and adds no fields or checks.
 */
package obnorix.PDF;

public class EElPDFDocumentError extends EElPDFError
{

	public EElPDFDocumentError ()
	{
		super();
	}

	/**
	 * The format string and its argument array pass through as given, and the superclass chain
	 * decides how they combine.
	 */
	public EElPDFDocumentError (String msg, Object[] args)
	{
		super(msg, args);
	}

	public EElPDFDocumentError (String message)
	{
		super(message);
	}

	public EElPDFDocumentError (Throwable cause)
	{
		super(cause);
	}

	public EElPDFDocumentError (String message, Throwable cause)
	{
		super(message, cause);
	}

	public EElPDFDocumentError (int errorCode, String message)
	{
		super(errorCode, message);
	}

	public EElPDFDocumentError (int errorCode, String message, int addCode)
	{
		super(errorCode, message, addCode);
	}

	/**
	 * Here addMessage is an int, unlike the String addMessage of other overloads. Java chooses by
	 * argument type, so (1, "m", 2, 3) lands here, while (1, "m", 2, "x") lands on the (int,
	 * String, int, String) form.
	 */
	public EElPDFDocumentError (int errorCode, String message, int addCode, int addMessage)
	{
		super(errorCode, message, addCode, addMessage);
	}

	public EElPDFDocumentError (int errorCode, String message, int addCode, int addMessage, int addParam3)
	{
		super(errorCode, message, addCode, addMessage, addParam3);
	}

	public EElPDFDocumentError (int errorCode, String message, int addCode, int addMessage, int addParam3, int addParam4)
	{
		super(errorCode, message, addCode, addMessage, addParam3, addParam4);
	}

	public EElPDFDocumentError (int errorCode, int subCode, String message, int addCode, String addMessage)
	{
		super(errorCode, subCode, message, addCode, addMessage);
	}

	public EElPDFDocumentError (int errorCode, String message, int addCode, String addMessage)
	{
		super(errorCode, message, addCode, addMessage);
	}

	/**
	 * A bare null third argument matches this form and the (int, String, String) form equally, and
	 * Java rejects that call as ambiguous at compile time. Cast the null to Exception or String to
	 * choose one.
	 */
	public EElPDFDocumentError (int errorCode, String message, Exception innerException)
	{
		super(errorCode, message, innerException);
	}

	public EElPDFDocumentError (int errorCode, String message, String addMessage)
	{
		super(errorCode, message, addMessage);
	}

	public EElPDFDocumentError (int errorCode, String message, String addMessage, int addParam3)
	{
		super(errorCode, message, addMessage, addParam3);
	}

	public EElPDFDocumentError (int errorCode, String message, String addMessage, int addParam3, int addParam4)
	{
		super(errorCode, message, addMessage, addParam3, addParam4);
	}

	public EElPDFDocumentError (int errorCode, String message, String addMessage, String addParam3)
	{
		super(errorCode, message, addMessage, addParam3);
	}

	public EElPDFDocumentError (int errorCode, int subCode, String message, String addMessage, String addParam3)
	{
		super(errorCode, subCode, message, addMessage, addParam3);
	}

	public EElPDFDocumentError (int errorCode, String message, boolean errorStack)
	{
		super(errorCode, message, errorStack);
	}

	/**
	 * Two leading ints select the subCode forms: (5, 7, "m") binds errorCode 5 and subCode 7 here,
	 * whereas (5, "m", 7) reaches the (int, String, int) form with addCode 7.
	 */
	public EElPDFDocumentError (int errorCode, int subCode, String message)
	{
		super(errorCode, subCode, message);
	}

	public EElPDFDocumentError (int errorCode, int subCode, String message, int addCode)
	{
		super(errorCode, subCode, message, addCode);
	}

	public EElPDFDocumentError (int errorCode, int subCode, String message, int addCode, int addMessage)
	{
		super(errorCode, subCode, message, addCode, addMessage);
	}

	public EElPDFDocumentError (int errorCode, int subCode, String message, String addMessage)
	{
		super(errorCode, subCode, message, addMessage);
	}

	/**
	 * Runs once at class initialization. The helper it calls has an empty body, so no static state
	 * is set.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper()
	{
	}
}
