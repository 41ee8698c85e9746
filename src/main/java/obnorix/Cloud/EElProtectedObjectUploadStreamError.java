/*
 * Gives upload-stream failures their own exception type so a catch clause can single them out. The
 * base class keeps and formats the message, codes, info values and cause. The static block runs on
 * first load, and then the chosen constructor hands its arguments to EObnoRixError.
 */
package obnorix.Cloud;

import obnorix.Base.EObnoRixError;

/**
 * Error type for this package; each constructor only forwards its arguments to the
 * EObnoRixError constructor with the same parameter list and adds no state of its own.
 */
public class EElProtectedObjectUploadStreamError extends EObnoRixError
{
	/**
	 * Runs on first load of the class; the called helper has an empty body, so nothing else
	 * happens here.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}

	public EElProtectedObjectUploadStreamError ()
	{
		super();
	}

	public EElProtectedObjectUploadStreamError (String Msg)
	{
		super(Msg);
	}

	/**
	 * Args goes to the base as given, not formatted here. A literal null second argument is
	 * ambiguous with the (String, Throwable) overload and will not compile without a cast.
	 */
	public EElProtectedObjectUploadStreamError (String Msg, Object[] Args)
	{
		super(Msg, Args);
	}

	public EElProtectedObjectUploadStreamError (java.lang.Throwable Inner)
	{
		super(Inner);
	}

	public EElProtectedObjectUploadStreamError (String Msg, java.lang.Throwable Inner)
	{
		super(Msg, Inner);
	}

	public EElProtectedObjectUploadStreamError (int Code, String Message)
	{
		super(Code, Message);
	}

	public EElProtectedObjectUploadStreamError (int Code, String Message, boolean UniqueFlag)
	{
		super(Code, Message, UniqueFlag);
	}

	public EElProtectedObjectUploadStreamError (int Code, String Message, int Info1)
	{
		super(Code, Message, Info1);
	}

	public EElProtectedObjectUploadStreamError (int Code, String Message, int Info1, int Info2)
	{
		super(Code, Message, Info1, Info2);
	}

	public EElProtectedObjectUploadStreamError (int Code, String Message, int Info1, int Info2, int Info3)
	{
		super(Code, Message, Info1, Info2, Info3);
	}

	public EElProtectedObjectUploadStreamError (int Code, String Message, int Info1, int Info2, int Info3, int Info4)
	{
		super(Code, Message, Info1, Info2, Info3, Info4);
	}

	public EElProtectedObjectUploadStreamError (int Code, String Message, int Info1, String AddInfo)
	{
		super(Code, Message, Info1, AddInfo);
	}

	/**
	 * This form accepts only an Exception as the cause. A Throwable that is not an Exception must
	 * go through the Throwable constructors, which take no code.
	 */
	public EElProtectedObjectUploadStreamError (int Code, String Message, Exception Inner)
	{
		super(Code, Message, Inner);
	}

	/**
	 * Overload choice follows static types: (7, "m", "c") lands here, (7, "m", 3) lands on Info1,
	 * and (7, "m", null) fails to compile because null fits both String and Exception.
	 */
	public EElProtectedObjectUploadStreamError (int Code, String Message, String CaptionInfo)
	{
		super(Code, Message, CaptionInfo);
	}

	public EElProtectedObjectUploadStreamError (int Code, String Message, String CaptionInfo, int Info2)
	{
		super(Code, Message, CaptionInfo, Info2);
	}

	public EElProtectedObjectUploadStreamError (int Code, String Message, String CaptionInfo, int Info2, int Info3)
	{
		super(Code, Message, CaptionInfo, Info2, Info3);
	}

	public EElProtectedObjectUploadStreamError (int Code, String Message, String CaptionInfo, String AddInfo)
	{
		super(Code, Message, CaptionInfo, AddInfo);
	}

	/**
	 * In the two-int forms the element code comes second. The compiler cannot catch the two ints
	 * being swapped, since both are plain int.
	 */
	public EElProtectedObjectUploadStreamError (int Code, int ElementCode, String Message)
	{
		super(Code, ElementCode, Message);
	}

	public EElProtectedObjectUploadStreamError (int Code, int ElementCode, String Message, int Info)
	{
		super(Code, ElementCode, Message, Info);
	}

	public EElProtectedObjectUploadStreamError (int Code, int ElementCode, String Message, int Info1, int Info2)
	{
		super(Code, ElementCode, Message, Info1, Info2);
	}

	public EElProtectedObjectUploadStreamError (int Code, int ElementCode, String Message, int Info1, String AddInfo)
	{
		super(Code, ElementCode, Message, Info1, AddInfo);
	}

	public EElProtectedObjectUploadStreamError (int Code, int ElementCode, String Message, String AddInfo)
	{
		super(Code, ElementCode, Message, AddInfo);
	}

	public EElProtectedObjectUploadStreamError (int Code, int ElementCode, String Message, String CaptionInfo, String AddInfo)
	{
		super(Code, ElementCode, Message, CaptionInfo, AddInfo);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
