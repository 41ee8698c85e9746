/*
 * Defines the SOAP error type. It extends EElXMLSecurityError from the XML package rather than
 * EElTSLError, so catch blocks written for TSL errors do not receive it. Each constructor forwards
 * its arguments unchanged to the superclass constructor with the same parameter list. The class
 * adds no fields or logic of its own, so all recorded data lives in the parent chain.
 */
package obnorix.XMLSecurity;

import obnorix.XML.EElXMLSecurityError;

public class EElXMLSOAPError extends EElXMLSecurityError
{

	public EElXMLSOAPError(String message)
	{
		super(message);
	}

	public EElXMLSOAPError(String message, Throwable cause)
	{
		super(message, cause);
	}

	public EElXMLSOAPError(Throwable cause)
	{
		super(cause);
	}

	/**
	 * The implicit super() call means EElXMLSecurityError needs a no-argument constructor. This
	 * constructor records nothing itself.
	 */
	public EElXMLSOAPError()
	{}

	public EElXMLSOAPError(int errorCode, String origin, String definition)
	{
		super(errorCode, origin, definition);
	}

	public EElXMLSOAPError(int errorCode, String origin, boolean isCritical)
	{
		super(errorCode, origin, isCritical);
	}

	public EElXMLSOAPError(int errorCode, String origin, String definition, int category, int subCategory)
	{
		super(errorCode, origin, definition, category, subCategory);
	}

	public EElXMLSOAPError(int errorCode, String origin, String definition, int category)
	{
		super(errorCode, origin, definition, category);
	}

	public EElXMLSOAPError(int errorCode, String origin, String definition, String tag)
	{
		super(errorCode, origin, definition, tag);
	}

	/**
	 * A call such as (code, "x", null) matches both this overload and the (int, String, String)
	 * one, so it does not compile without a cast on the null.
	 */
	public EElXMLSOAPError(int errorCode, String definition, Exception e)
	{
		super(errorCode, definition, e);
	}

	public EElXMLSOAPError(int errorCode, String origin, int category, int subCategory, int lineNum, int colNum)
	{
		super(errorCode, origin, category, subCategory, lineNum, colNum);
	}

	public EElXMLSOAPError(int errorCode, String origin, int category, int lineNum, int colNum)
	{
		super(errorCode, origin, category, lineNum, colNum);
	}

	public EElXMLSOAPError(int errorCode, String origin, int category, String faultString)
	{
		super(errorCode, origin, category, faultString);
	}

	public EElXMLSOAPError(int errorCode, String origin, int category)
	{
		super(errorCode, origin, category);
	}

	/**
	 * The TSL error classes have no constructor with this parameter list. It lets a SOAP error
	 * carry a subCategory with origin placed before category.
	 */
	public EElXMLSOAPError(int errorCode, String origin, int category, int subCategory)
	{
		super(errorCode, origin, category, subCategory);
	}

	public EElXMLSOAPError(int errorCode, String origin)
	{
		super(errorCode, origin);
	}

	public EElXMLSOAPError(int errorCode, int category, String origin)
	{
		super(errorCode, category, origin);
	}

	/**
	 * This form takes the same kinds of argument as the overload with origin before category, and
	 * the order of the int and the String decides which superclass constructor runs.
	 */
	public EElXMLSOAPError(int errorCode, int category, String origin, int subCategory)
	{
		super(errorCode, category, origin, subCategory);
	}

	public EElXMLSOAPError(int errorCode, int category, String origin, int lineNum, int colNum)
	{
		super(errorCode, category, origin, lineNum, colNum);
	}

	public EElXMLSOAPError(int errorCode, int category, String origin, int subCategory, String faultString)
	{
		super(errorCode, category, origin, subCategory, faultString);
	}

	public EElXMLSOAPError(int errorCode, int category, String origin, String tag)
	{
		super(errorCode, category, origin, tag);
	}

	public EElXMLSOAPError(int errorCode, int category, String origin, String errorTagName, String faultString)
	{
		super(errorCode, category, origin, errorTagName, faultString);
	}

	public EElXMLSOAPError(String origin, Object[] args)
	{
		super(origin, args);
	}

	/**
	 * Initializing this class first initializes EElXMLSecurityError and its ancestors. The helper
	 * called here is empty and is a static method, so it hides rather than overrides any
	 * same-named method above.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{}
}
