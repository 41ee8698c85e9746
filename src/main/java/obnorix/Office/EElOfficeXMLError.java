/*
 * Defines a subtype of EElOfficeError with no state of its own, and its constructors forward every
 * argument unchanged to the EElOfficeError constructor of the same shape. EElOfficeXMLParseError
 * derives from this class, so a catch of this type also catches those parse errors, and a handler
 * for EElOfficeXMLParseError must come before a handler for this type.
 */
package obnorix.Office;

public class EElOfficeXMLError extends EElOfficeError
{
	/**
	 * Invoked once at class initialization. The helper is empty, so nothing is initialized here.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}

	public EElOfficeXMLError()
	{
		super();
	}

	public EElOfficeXMLError(String msg)
	{
		super(msg);
	}

	public EElOfficeXMLError(Throwable throwable)
	{
		super(throwable);
	}

	public EElOfficeXMLError(String msg, Throwable throwable)
	{
		super(msg, throwable);
	}

	public EElOfficeXMLError(String msg, Object[] args)
	{
		super(msg, args);
	}

	/* Constructor from ErrorCode and Message */
	public EElOfficeXMLError(int ErrorCode, String Message)
	{
		super(ErrorCode, Message);
	}

	/**
	 * With an int in second place, as in (8, 1, "fmt"), this constructor binds OpIndex 1. Writing
	 * (8, "fmt", 1) instead reaches the Param1 form below.
	 */
	public EElOfficeXMLError(int ErrorCode, int OpIndex, String MessageFormat)
	{
		super(ErrorCode, OpIndex, MessageFormat);
	}

	public EElOfficeXMLError(int ErrorCode, String MessageFormat, int Param1)
	{
		super(ErrorCode, MessageFormat, Param1);
	}

	public EElOfficeXMLError(int ErrorCode, String MessageFormat, int Param1, int Param2)
	{
		super(ErrorCode, MessageFormat, Param1, Param2);
	}

	public EElOfficeXMLError(int ErrorCode, String MessageFormat, int Param1, int Param2, int Param3)
	{
		super(ErrorCode, MessageFormat, Param1, Param2, Param3);
	}

	public EElOfficeXMLError(int ErrorCode, String MessageFormat, int Param1, int Param2, int Param3, int Param4)
	{
		super(ErrorCode, MessageFormat, Param1, Param2, Param3, Param4);
	}

	public EElOfficeXMLError(int ErrorCode, String MessageFormat, int Param1, String Param2)
	{
		super(ErrorCode, MessageFormat, Param1, Param2);
	}

	/**
	 * The Exception type of Cause keeps other Throwables out of this form. Those can only be
	 * wrapped by the String and Throwable constructor, without a code.
	 */
	public EElOfficeXMLError(int ErrorCode, String Message, Exception Cause)
	{
		super(ErrorCode, Message, Cause);
	}

	public EElOfficeXMLError(int ErrorCode, String MessageFormat, String Param1)
	{
		super(ErrorCode, MessageFormat, Param1);
	}

	public EElOfficeXMLError(int ErrorCode, String MessageFormat, String Param1, int Param2)
	{
		super(ErrorCode, MessageFormat, Param1, Param2);
	}

	public EElOfficeXMLError(int ErrorCode, String MessageFormat, String Param1, int Param2, int Param3)
	{
		super(ErrorCode, MessageFormat, Param1, Param2, Param3);
	}

	public EElOfficeXMLError(int ErrorCode, String MessageFormat, String Param1, String Param2)
	{
		super(ErrorCode, MessageFormat, Param1, Param2);
	}

	/**
	 * Flag travels to EElOfficeError unchanged; it is not inspected here.
	 */
	public EElOfficeXMLError(int ErrorCode, String Message, boolean Flag)
	{
		super(ErrorCode, Message, Flag);
	}

	public EElOfficeXMLError(int ErrorCode, int OpIndex, String MessageFormat, int ErrorPos)
	{
		super(ErrorCode, OpIndex, MessageFormat, ErrorPos);
	}

	public EElOfficeXMLError(int ErrorCode, int OpIndex, String MessageFormat, String ErrorDetails)
	{
		super(ErrorCode, OpIndex, MessageFormat, ErrorDetails);
	}

	public EElOfficeXMLError(int ErrorCode, int OpIndex, String Message, String Details, String Source)
	{
		super(ErrorCode, OpIndex, Message, Details, Source);
	}

	public EElOfficeXMLError(int ErrorCode, int OpIndex, String MessageFormat, int Param1, int Param2)
	{
		super(ErrorCode, OpIndex, MessageFormat, Param1, Param2);
	}

	public EElOfficeXMLError(int ErrorCode, int OpIndex, String MessageFormat, int Param1, String Param2)
	{
		super(ErrorCode, OpIndex, MessageFormat, Param1, Param2);
	}

	/**
	 * An empty method, so calling it has no effect.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}

}
