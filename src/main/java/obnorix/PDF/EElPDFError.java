/*
 * Extends EObnoRixError and is the parent of both EElPDFDocumentError and EElPDFParseError, so
 * catching it covers both. Callers pick a constructor by argument types. The overloads differ in
 * whether they carry a numeric code, a sub-code, extra int or String parameters, a cause, or an
 * errorStack flag.
 */
package obnorix.PDF;

import obnorix.Base.EObnoRixError;

/**
 * Base of the PDF error types shown here. Every constructor passes its arguments straight to
 * EObnoRixError, so message and code handling live there.
 */
public class EElPDFError extends EObnoRixError
{

	public EElPDFError ()
	{
		super();
	}

	public EElPDFError (String msg, Object[] args)
	{
		super(msg, args);
	}

	/**
	 * A single bare null matches both this form and the Throwable form, which Java rejects as
	 * ambiguous; cast it to String or Throwable.
	 */
	public EElPDFError (String message)
	{
		super(message);
	}

	public EElPDFError (Throwable cause)
	{
		super(cause);
	}

	/**
	 * With a null second argument, this form and (String, Object[]) both apply and neither is more
	 * specific, so the call does not compile without a cast.
	 */
	public EElPDFError (String message, Throwable cause)
	{
		super(message, cause);
	}

	public EElPDFError (int errorCode, String message)
	{
		super(errorCode, message);
	}

	public EElPDFError (int errorCode, String message, int addCode)
	{
		super(errorCode, message, addCode);
	}

	public EElPDFError (int errorCode, String message, int addCode, int addMessage)
	{
		super(errorCode, message, addCode, addMessage);
	}

	public EElPDFError (int errorCode, String message, int addCode, int addMessage, int addParam3)
	{
		super(errorCode, message, addCode, addMessage, addParam3);
	}

	public EElPDFError (int errorCode, String message, int addCode, int addMessage, int addParam3, int addParam4)
	{
		super(errorCode, message, addCode, addMessage, addParam3, addParam4);
	}

	/**
	 * Mixes a subCode with an int addCode and a String addMessage. Argument order decides the
	 * match: (1, 2, "m", 3, "x") fits only this overload.
	 */
	public EElPDFError (int errorCode, int subCode, String message, int addCode, String addMessage)
	{
		super(errorCode, subCode, message, addCode, addMessage);
	}

	public EElPDFError (int errorCode, String message, int addCode, String addMessage)
	{
		super(errorCode, message, addCode, addMessage);
	}

	public EElPDFError (int errorCode, String message, Exception innerException)
	{
		super(errorCode, message, innerException);
	}

	public EElPDFError (int errorCode, String message, String addMessage)
	{
		super(errorCode, message, addMessage);
	}

	public EElPDFError (int errorCode, String message, String addMessage, int addParam3)
	{
		super(errorCode, message, addMessage, addParam3);
	}

	public EElPDFError (int errorCode, String message, String addMessage, int addParam3, int addParam4)
	{
		super(errorCode, message, addMessage, addParam3, addParam4);
	}

	public EElPDFError (int errorCode, String message, String addMessage, String addParam3)
	{
		super(errorCode, message, addMessage, addParam3);
	}

	public EElPDFError (int errorCode, int subCode, String message, String addMessage, String addParam3)
	{
		super(errorCode, subCode, message, addMessage, addParam3);
	}

	/**
	 * The boolean errorStack is what separates this overload from the (int, String, String) and
	 * (int, String, int) forms. Its meaning is set by the superclass that receives it.
	 */
	public EElPDFError (int errorCode, String message, boolean errorStack)
	{
		super(errorCode, message, errorStack);
	}

	public EElPDFError (int errorCode, int subCode, String message)
	{
		super(errorCode, subCode, message);
	}

	public EElPDFError (int errorCode, int subCode, String message, int addCode)
	{
		super(errorCode, subCode, message, addCode);
	}

	public EElPDFError (int errorCode, int subCode, String message, int addCode, int addMessage)
	{
		super(errorCode, subCode, message, addCode, addMessage);
	}

	public EElPDFError (int errorCode, int subCode, String message, String addMessage)
	{
		super(errorCode, subCode, message, addMessage);
	}

	/**
	 * Runs once when the class is initialized. The helper it calls is empty, so loading the class
	 * has no further effect.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper()
	{
	}
}
