/*
 * Narrows EElOfficeXMLError into a further subtype with no state of its own. Each constructor
 * forwards its arguments to the EElOfficeXMLError constructor of the same signature, which in turn
 * passes them unchanged to EElOfficeError, so the message is built there. Handlers for
 * EElOfficeXMLError or EElOfficeError also catch this type, so a handler for it must precede
 * theirs.
 */
package obnorix.Office;

public class EElOfficeXMLParseError extends EElOfficeXMLError
{
	/**
	 * Runs once at class initialization, after EElOfficeXMLError has been initialized as its
	 * superclass. The helper here is empty.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}

	public EElOfficeXMLParseError()
	{
		super();
	}

	public EElOfficeXMLParseError(String msg)
	{
		super(msg);
	}

	public EElOfficeXMLParseError(Throwable throwable)
	{
		super(throwable);
	}

	public EElOfficeXMLParseError(String msg, Throwable throwable)
	{
		super(msg, throwable);
	}

	public EElOfficeXMLParseError(String msg, Object[] args)
	{
		super(msg, args);
	}

	/* Constructor from ErrorCode and Message */
	public EElOfficeXMLParseError(int ErrorCode, String Message)
	{
		super(ErrorCode, Message);
	}

	public EElOfficeXMLParseError(int ErrorCode, int OpIndex, String MessageFormat)
	{
		super(ErrorCode, OpIndex, MessageFormat);
	}

	/**
	 * The order of the int and String arguments selects the overload. (6, "fmt", 2) binds Param1 2
	 * here, while (6, 2, "fmt") binds OpIndex 2 in the form above.
	 */
	public EElOfficeXMLParseError(int ErrorCode, String MessageFormat, int Param1)
	{
		super(ErrorCode, MessageFormat, Param1);
	}

	public EElOfficeXMLParseError(int ErrorCode, String MessageFormat, int Param1, int Param2)
	{
		super(ErrorCode, MessageFormat, Param1, Param2);
	}

	public EElOfficeXMLParseError(int ErrorCode, String MessageFormat, int Param1, int Param2, int Param3)
	{
		super(ErrorCode, MessageFormat, Param1, Param2, Param3);
	}

	public EElOfficeXMLParseError(int ErrorCode, String MessageFormat, int Param1, int Param2, int Param3, int Param4)
	{
		super(ErrorCode, MessageFormat, Param1, Param2, Param3, Param4);
	}

	public EElOfficeXMLParseError(int ErrorCode, String MessageFormat, int Param1, String Param2)
	{
		super(ErrorCode, MessageFormat, Param1, Param2);
	}

	/**
	 * Only an Exception can be given as Cause alongside a code. Other Throwables need the String
	 * and Throwable constructor.
	 */
	public EElOfficeXMLParseError(int ErrorCode, String Message, Exception Cause)
	{
		super(ErrorCode, Message, Cause);
	}

	public EElOfficeXMLParseError(int ErrorCode, String MessageFormat, String Param1)
	{
		super(ErrorCode, MessageFormat, Param1);
	}

	public EElOfficeXMLParseError(int ErrorCode, String MessageFormat, String Param1, int Param2)
	{
		super(ErrorCode, MessageFormat, Param1, Param2);
	}

	public EElOfficeXMLParseError(int ErrorCode, String MessageFormat, String Param1, int Param2, int Param3)
	{
		super(ErrorCode, MessageFormat, Param1, Param2, Param3);
	}

	public EElOfficeXMLParseError(int ErrorCode, String MessageFormat, String Param1, String Param2)
	{
		super(ErrorCode, MessageFormat, Param1, Param2);
	}

	/**
	 * Flag passes through two levels of constructors untouched, ending in EElOfficeError.
	 */
	public EElOfficeXMLParseError(int ErrorCode, String Message, boolean Flag)
	{
		super(ErrorCode, Message, Flag);
	}

	public EElOfficeXMLParseError(int ErrorCode, int OpIndex, String MessageFormat, int ErrorPos)
	{
		super(ErrorCode, OpIndex, MessageFormat, ErrorPos);
	}

	public EElOfficeXMLParseError(int ErrorCode, int OpIndex, String MessageFormat, String ErrorDetails)
	{
		super(ErrorCode, OpIndex, MessageFormat, ErrorDetails);
	}

	public EElOfficeXMLParseError(int ErrorCode, int OpIndex, String Message, String Details, String Source)
	{
		super(ErrorCode, OpIndex, Message, Details, Source);
	}

	public EElOfficeXMLParseError(int ErrorCode, int OpIndex, String MessageFormat, int Param1, int Param2)
	{
		super(ErrorCode, OpIndex, MessageFormat, Param1, Param2);
	}

	public EElOfficeXMLParseError(int ErrorCode, int OpIndex, String MessageFormat, int Param1, String Param2)
	{
		super(ErrorCode, OpIndex, MessageFormat, Param1, Param2);
	}

	/**
	 * This static method hides the same-named empty helper of EElOfficeXMLError; both are empty,
	 * so calls have no effect.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}

}
