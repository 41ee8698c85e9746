/*
 * A security variant of EElTSLError that adds nothing but its own type. Handlers can catch it
 * apart from other TSL errors, while a catch of EElTSLError still receives it. Each constructor
 * forwards its arguments unchanged to the constructor of EElTSLError with the same parameter list,
 * and that constructor forwards them in turn to EObnoRixError.
 */
package obnorix.XMLSecurity;

public class EElTSLSecurityError extends EElTSLError
{

	public EElTSLSecurityError(String message)
	{
		super(message);
	}

	public EElTSLSecurityError(String message, Throwable cause)
	{
		super(message, cause);
	}

	public EElTSLSecurityError(Throwable cause)
	{
		super(cause);
	}

	/**
	 * The empty body still runs EElTSLError's no-argument constructor implicitly, and that
	 * constructor in turn implicitly calls EObnoRixError's.
	 */
	public EElTSLSecurityError()
	{}

	public EElTSLSecurityError(int errorCode, String origin, String definition)
	{
		super(errorCode, origin, definition);
	}

	/**
	 * The third argument is a boolean flag. Passing a String in that position selects the overload
	 * that takes a definition text instead.
	 */
	public EElTSLSecurityError(int errorCode, String origin, boolean isCritical)
	{
		super(errorCode, origin, isCritical);
	}

	public EElTSLSecurityError(int errorCode, String origin, String definition, int category, int subCategory)
	{
		super(errorCode, origin, definition, category, subCategory);
	}

	public EElTSLSecurityError(int errorCode, String origin, String definition, int category)
	{
		super(errorCode, origin, definition, category);
	}

	public EElTSLSecurityError(int errorCode, String origin, String definition, String tag)
	{
		super(errorCode, origin, definition, tag);
	}

	public EElTSLSecurityError(int errorCode, String definition, Exception e)
	{
		super(errorCode, definition, e);
	}

	public EElTSLSecurityError(int errorCode, String origin, int category, int subCategory, int lineNum, int colNum)
	{
		super(errorCode, origin, category, subCategory, lineNum, colNum);
	}

	/**
	 * Only the position of origin tells this form apart from the overload that takes category
	 * before origin. Both of them carry a line and a column number.
	 */
	public EElTSLSecurityError(int errorCode, String origin, int category, int lineNum, int colNum)
	{
		super(errorCode, origin, category, lineNum, colNum);
	}

	public EElTSLSecurityError(int errorCode, String origin, int category, String faultString)
	{
		super(errorCode, origin, category, faultString);
	}

	public EElTSLSecurityError(int errorCode, String origin, int category)
	{
		super(errorCode, origin, category);
	}

	public EElTSLSecurityError(int errorCode, String origin)
	{
		super(errorCode, origin);
	}

	public EElTSLSecurityError(int errorCode, int category, String origin)
	{
		super(errorCode, category, origin);
	}

	public EElTSLSecurityError(int errorCode, int category, String origin, int subCategory)
	{
		super(errorCode, category, origin, subCategory);
	}

	public EElTSLSecurityError(int errorCode, int category, String origin, int lineNum, int colNum)
	{
		super(errorCode, category, origin, lineNum, colNum);
	}

	public EElTSLSecurityError(int errorCode, int category, String origin, int subCategory, String faultString)
	{
		super(errorCode, category, origin, subCategory, faultString);
	}

	public EElTSLSecurityError(int errorCode, int category, String origin, String tag)
	{
		super(errorCode, category, origin, tag);
	}

	public EElTSLSecurityError(int errorCode, int category, String origin, String errorTagName, String faultString)
	{
		super(errorCode, category, origin, errorTagName, faultString);
	}

	public EElTSLSecurityError(String origin, Object[] args)
	{
		super(origin, args);
	}

	/**
	 * Java initializes EElTSLError before this class, so its static block runs first. The helper
	 * called here is this class's own static method, which hides the parent's method of the same
	 * name instead of overriding it.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{}
}
