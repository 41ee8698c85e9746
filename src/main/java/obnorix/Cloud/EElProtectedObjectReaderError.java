/*
 * Defines an exception class that callers can throw and catch by its own type, while the base
 * EObnoRixError handles the message, codes, extra values and inner cause. Each constructor matches
 * one base constructor parameter for parameter, so choosing an overload here chooses the same base
 * behaviour.
 */
package obnorix.Cloud;

import obnorix.Base.EObnoRixError;

/**
 * Error type for this package; every constructor only forwards its arguments unchanged to the
 * EObnoRixError constructor of the same shape, so message formatting and code handling come
 * from the base class.
 */
public class EElProtectedObjectReaderError extends EObnoRixError
{
	/**
	 * Runs once when the class is first loaded; the helper it calls has an empty body, so loading
	 * does no other setup.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}

	public EElProtectedObjectReaderError ()
	{
		super();
	}

	public EElProtectedObjectReaderError (String Msg)
	{
		super(Msg);
	}

	/**
	 * The Args array reaches the base unformatted. A literal null as the second argument does not
	 * compile, because null fits both this overload and the Throwable one, and neither type is
	 * more specific.
	 */
	public EElProtectedObjectReaderError (String Msg, Object[] Args)
	{
		super(Msg, Args);
	}

	public EElProtectedObjectReaderError (java.lang.Throwable Inner)
	{
		super(Inner);
	}

	public EElProtectedObjectReaderError (String Msg, java.lang.Throwable Inner)
	{
		super(Msg, Inner);
	}

	public EElProtectedObjectReaderError (int Code, String Message)
	{
		super(Code, Message);
	}

	public EElProtectedObjectReaderError (int Code, String Message, boolean UniqueFlag)
	{
		super(Code, Message, UniqueFlag);
	}

	public EElProtectedObjectReaderError (int Code, String Message, int Info1)
	{
		super(Code, Message, Info1);
	}

	public EElProtectedObjectReaderError (int Code, String Message, int Info1, int Info2)
	{
		super(Code, Message, Info1, Info2);
	}

	public EElProtectedObjectReaderError (int Code, String Message, int Info1, int Info2, int Info3)
	{
		super(Code, Message, Info1, Info2, Info3);
	}

	public EElProtectedObjectReaderError (int Code, String Message, int Info1, int Info2, int Info3, int Info4)
	{
		super(Code, Message, Info1, Info2, Info3, Info4);
	}

	public EElProtectedObjectReaderError (int Code, String Message, int Info1, String AddInfo)
	{
		super(Code, Message, Info1, AddInfo);
	}

	/**
	 * Java chooses among the three-argument (int, String, ...) overloads by static type: (5, "x",
	 * 7) binds Info1, (5, "x", "c") binds CaptionInfo, and (5, "x", true) binds UniqueFlag. A bare
	 * null third argument is ambiguous between this Exception form and the String form, so it
	 * needs a cast.
	 */
	public EElProtectedObjectReaderError (int Code, String Message, Exception Inner)
	{
		super(Code, Message, Inner);
	}

	public EElProtectedObjectReaderError (int Code, String Message, String CaptionInfo)
	{
		super(Code, Message, CaptionInfo);
	}

	public EElProtectedObjectReaderError (int Code, String Message, String CaptionInfo, int Info2)
	{
		super(Code, Message, CaptionInfo, Info2);
	}

	public EElProtectedObjectReaderError (int Code, String Message, String CaptionInfo, int Info2, int Info3)
	{
		super(Code, Message, CaptionInfo, Info2, Info3);
	}

	public EElProtectedObjectReaderError (int Code, String Message, String CaptionInfo, String AddInfo)
	{
		super(Code, Message, CaptionInfo, AddInfo);
	}

	/**
	 * Overloads that start with two ints take the element code second. Only position tells the two
	 * ints apart, so swapping them still compiles.
	 */
	public EElProtectedObjectReaderError (int Code, int ElementCode, String Message)
	{
		super(Code, ElementCode, Message);
	}

	public EElProtectedObjectReaderError (int Code, int ElementCode, String Message, int Info)
	{
		super(Code, ElementCode, Message, Info);
	}

	public EElProtectedObjectReaderError (int Code, int ElementCode, String Message, int Info1, int Info2)
	{
		super(Code, ElementCode, Message, Info1, Info2);
	}

	public EElProtectedObjectReaderError (int Code, int ElementCode, String Message, int Info1, String AddInfo)
	{
		super(Code, ElementCode, Message, Info1, AddInfo);
	}

	public EElProtectedObjectReaderError (int Code, int ElementCode, String Message, String AddInfo)
	{
		super(Code, ElementCode, Message, AddInfo);
	}

	public EElProtectedObjectReaderError (int Code, int ElementCode, String Message, String CaptionInfo, String AddInfo)
	{
		super(Code, ElementCode, Message, CaptionInfo, AddInfo);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
