/*
 * Defines the root exception type for the TSL errors in this package, built on EObnoRixError. Each
 * constructor hands its arguments to the superclass constructor with the same parameter list. What
 * gets recorded, such as code, origin, category, position or fault text, is therefore decided in
 * EObnoRixError. EElTSLSecurityError and EElTSLXMLError extend this class with the same set of
 * constructors, so a catch of EElTSLError also takes both of them.
 */
package obnorix.XMLSecurity;

import obnorix.Base.EObnoRixError;

public class EElTSLError extends EObnoRixError
{

	/**
	 * Every constructor passes its arguments unchanged to EObnoRixError and adds no state
	 * of its own.
	 */
	public EElTSLError(String message)
	{
		super(message);
	}

	public EElTSLError(String message, Throwable cause)
	{
		super(message, cause);
	}

	public EElTSLError(Throwable cause)
	{
		super(cause);
	}

	public EElTSLError()
	{}

	public EElTSLError(int errorCode, String origin, String definition)
	{
		super(errorCode, origin, definition);
	}

	public EElTSLError(int errorCode, String origin, boolean isCritical)
	{
		super(errorCode, origin, isCritical);
	}

	public EElTSLError(int errorCode, String origin, String definition, int category, int subCategory)
	{
		super(errorCode, origin, definition, category, subCategory);
	}

	public EElTSLError(int errorCode, String origin, String definition, int category)
	{
		super(errorCode, origin, definition, category);
	}

	public EElTSLError(int errorCode, String origin, String definition, String tag)
	{
		super(errorCode, origin, definition, tag);
	}

	/**
	 * The cause is typed Exception rather than Throwable, so an Error cannot be attached through
	 * this overload. A null third argument also matches the (int, String, String) form, so it
	 * needs a cast.
	 */
	public EElTSLError(int errorCode, String definition, Exception e)
	{
		super(errorCode, definition, e);
	}

	public EElTSLError(int errorCode, String origin, int category, int subCategory, int lineNum, int colNum)
	{
		super(errorCode, origin, category, subCategory, lineNum, colNum);
	}

	public EElTSLError(int errorCode, String origin, int category, int lineNum, int colNum)
	{
		super(errorCode, origin, category, lineNum, colNum);
	}

	public EElTSLError(int errorCode, String origin, int category, String faultString)
	{
		super(errorCode, origin, category, faultString);
	}

	public EElTSLError(int errorCode, String origin, int category)
	{
		super(errorCode, origin, category);
	}

	public EElTSLError(int errorCode, String origin)
	{
		super(errorCode, origin);
	}

	/**
	 * This form has the same parameter types as the (int, String, int) form but with category
	 * before origin, so swapping the two arguments silently selects the other superclass
	 * constructor.
	 */
	public EElTSLError(int errorCode, int category, String origin)
	{
		super(errorCode, category, origin);
	}

	public EElTSLError(int errorCode, int category, String origin, int subCategory)
	{
		super(errorCode, category, origin, subCategory);
	}

	public EElTSLError(int errorCode, int category, String origin, int lineNum, int colNum)
	{
		super(errorCode, category, origin, lineNum, colNum);
	}

	public EElTSLError(int errorCode, int category, String origin, int subCategory, String faultString)
	{
		super(errorCode, category, origin, subCategory, faultString);
	}

	public EElTSLError(int errorCode, int category, String origin, String tag)
	{
		super(errorCode, category, origin, tag);
	}

	public EElTSLError(int errorCode, int category, String origin, String errorTagName, String faultString)
	{
		super(errorCode, category, origin, errorTagName, faultString);
	}

	/**
	 * args is a plain array parameter, not varargs, so callers must build the Object[] themselves.
	 */
	public EElTSLError(String origin, Object[] args)
	{
		super(origin, args);
	}

	/**
	 * Runs once, when the class is first initialized. The helper it calls has an empty body, so
	 * initializing the class does no further work.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{}
}
