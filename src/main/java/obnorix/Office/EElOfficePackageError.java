/*
 * Gives callers a distinct subtype of EElOfficeError to throw and catch, with no fields or logic
 * of its own. Every constructor hands its arguments unchanged to the EElOfficeError constructor
 * with the same parameter list, so the superclass alone decides how codes, indexes and parameters
 * become the message. A catch of EElOfficeError also catches this type, and a catch clause for
 * this type has to come before one for EElOfficeError or the compiler rejects it.
 */
package obnorix.Office;

public class EElOfficePackageError extends EElOfficeError
{
	/**
	 * Runs once at class initialization. The helper it calls has an empty body, so loading the
	 * class sets no state here.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}

	public EElOfficePackageError()
	{
		super();
	}

	public EElOfficePackageError(String msg)
	{
		super(msg);
	}

	public EElOfficePackageError(Throwable throwable)
	{
		super(throwable);
	}

	public EElOfficePackageError(String msg, Throwable throwable)
	{
		super(msg, throwable);
	}

	public EElOfficePackageError(String msg, Object[] args)
	{
		super(msg, args);
	}

	/* Constructor from ErrorCode and Message */
	public EElOfficePackageError(int ErrorCode, String Message)
	{
		super(ErrorCode, Message);
	}

	public EElOfficePackageError(int ErrorCode, int OpIndex, String MessageFormat)
	{
		super(ErrorCode, OpIndex, MessageFormat);
	}

	/**
	 * Java picks the overload by argument order. new EElOfficePackageError(5, "fmt", 3) binds
	 * ErrorCode 5, MessageFormat "fmt" and Param1 3 here, while (5, 3, "fmt") binds OpIndex 3
	 * through the constructor above.
	 */
	public EElOfficePackageError(int ErrorCode, String MessageFormat, int Param1)
	{
		super(ErrorCode, MessageFormat, Param1);
	}

	public EElOfficePackageError(int ErrorCode, String MessageFormat, int Param1, int Param2)
	{
		super(ErrorCode, MessageFormat, Param1, Param2);
	}

	public EElOfficePackageError(int ErrorCode, String MessageFormat, int Param1, int Param2, int Param3)
	{
		super(ErrorCode, MessageFormat, Param1, Param2, Param3);
	}

	public EElOfficePackageError(int ErrorCode, String MessageFormat, int Param1, int Param2, int Param3, int Param4)
	{
		super(ErrorCode, MessageFormat, Param1, Param2, Param3, Param4);
	}

	public EElOfficePackageError(int ErrorCode, String MessageFormat, int Param1, String Param2)
	{
		super(ErrorCode, MessageFormat, Param1, Param2);
	}

	/**
	 * Only an Exception fits Cause. A Throwable that is not an Exception has to use the String and
	 * Throwable form, which takes no ErrorCode.
	 */
	public EElOfficePackageError(int ErrorCode, String Message, Exception Cause)
	{
		super(ErrorCode, Message, Cause);
	}

	public EElOfficePackageError(int ErrorCode, String MessageFormat, String Param1)
	{
		super(ErrorCode, MessageFormat, Param1);
	}

	public EElOfficePackageError(int ErrorCode, String MessageFormat, String Param1, int Param2)
	{
		super(ErrorCode, MessageFormat, Param1, Param2);
	}

	public EElOfficePackageError(int ErrorCode, String MessageFormat, String Param1, int Param2, int Param3)
	{
		super(ErrorCode, MessageFormat, Param1, Param2, Param3);
	}

	public EElOfficePackageError(int ErrorCode, String MessageFormat, String Param1, String Param2)
	{
		super(ErrorCode, MessageFormat, Param1, Param2);
	}

	/**
	 * Flag is not read here; what it does is up to EElOfficeError.
	 */
	public EElOfficePackageError(int ErrorCode, String Message, boolean Flag)
	{
		super(ErrorCode, Message, Flag);
	}

	public EElOfficePackageError(int ErrorCode, int OpIndex, String MessageFormat, int ErrorPos)
	{
		super(ErrorCode, OpIndex, MessageFormat, ErrorPos);
	}

	public EElOfficePackageError(int ErrorCode, int OpIndex, String MessageFormat, String ErrorDetails)
	{
		super(ErrorCode, OpIndex, MessageFormat, ErrorDetails);
	}

	public EElOfficePackageError(int ErrorCode, int OpIndex, String Message, String Details, String Source)
	{
		super(ErrorCode, OpIndex, Message, Details, Source);
	}

	public EElOfficePackageError(int ErrorCode, int OpIndex, String MessageFormat, int Param1, int Param2)
	{
		super(ErrorCode, OpIndex, MessageFormat, Param1, Param2);
	}

	public EElOfficePackageError(int ErrorCode, int OpIndex, String MessageFormat, int Param1, String Param2)
	{
		super(ErrorCode, OpIndex, MessageFormat, Param1, Param2);
	}

	/**
	 * The body is empty, so calling it again at any time has no effect.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}

}
