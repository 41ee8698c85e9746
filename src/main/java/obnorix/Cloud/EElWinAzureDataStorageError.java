/*
 * Supplies the exception type for this package's storage errors. Besides mirroring the
 * EObnoRixError constructors, it has one form that builds its message from a template and an
 * argument array before handing the text on. SBStrUtils is used only for that formatting step.
 */
package obnorix.Cloud;

import obnorix.Base.SBStrUtils;

import obnorix.Base.EObnoRixError;

/**
 * Error type for this package; all constructors delegate straight to the EObnoRixError
 * constructor with the same parameters and store nothing else.
 */
public class EElWinAzureDataStorageError extends EObnoRixError
{
	/**
	 * Executes on first class load; the helper it calls has an empty body.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}

	public EElWinAzureDataStorageError ()
	{
		super();
	}

	public EElWinAzureDataStorageError (String Msg)
	{
		super(Msg);
	}

	/**
	 * Unlike the last constructor of this class, this one passes Args to the base unformatted. A
	 * literal null second argument clashes with the (String, Throwable) overload.
	 */
	public EElWinAzureDataStorageError (String Msg, Object[] Args)
	{
		super(Msg, Args);
	}

	public EElWinAzureDataStorageError (java.lang.Throwable Inner)
	{
		super(Inner);
	}

	public EElWinAzureDataStorageError (String Msg, java.lang.Throwable Inner)
	{
		super(Msg, Inner);
	}

	public EElWinAzureDataStorageError (int Code, String Message)
	{
		super(Code, Message);
	}

	public EElWinAzureDataStorageError (int Code, String Message, boolean UniqueFlag)
	{
		super(Code, Message, UniqueFlag);
	}

	public EElWinAzureDataStorageError (int Code, String Message, int Info1)
	{
		super(Code, Message, Info1);
	}

	public EElWinAzureDataStorageError (int Code, String Message, int Info1, int Info2)
	{
		super(Code, Message, Info1, Info2);
	}

	public EElWinAzureDataStorageError (int Code, String Message, int Info1, int Info2, int Info3)
	{
		super(Code, Message, Info1, Info2, Info3);
	}

	public EElWinAzureDataStorageError (int Code, String Message, int Info1, int Info2, int Info3, int Info4)
	{
		super(Code, Message, Info1, Info2, Info3, Info4);
	}

	public EElWinAzureDataStorageError (int Code, String Message, int Info1, String AddInfo)
	{
		super(Code, Message, Info1, AddInfo);
	}

	public EElWinAzureDataStorageError (int Code, String Message, Exception Inner)
	{
		super(Code, Message, Inner);
	}

	public EElWinAzureDataStorageError (int Code, String Message, String CaptionInfo)
	{
		super(Code, Message, CaptionInfo);
	}

	public EElWinAzureDataStorageError (int Code, String Message, String CaptionInfo, int Info2)
	{
		super(Code, Message, CaptionInfo, Info2);
	}

	public EElWinAzureDataStorageError (int Code, String Message, String CaptionInfo, int Info2, int Info3)
	{
		super(Code, Message, CaptionInfo, Info2, Info3);
	}

	public EElWinAzureDataStorageError (int Code, String Message, String CaptionInfo, String AddInfo)
	{
		super(Code, Message, CaptionInfo, AddInfo);
	}

	/**
	 * Code and ElementCode are both int and told apart only by position, so a swapped call still
	 * compiles.
	 */
	public EElWinAzureDataStorageError (int Code, int ElementCode, String Message)
	{
		super(Code, ElementCode, Message);
	}

	public EElWinAzureDataStorageError (int Code, int ElementCode, String Message, int Info)
	{
		super(Code, ElementCode, Message, Info);
	}

	public EElWinAzureDataStorageError (int Code, int ElementCode, String Message, int Info1, int Info2)
	{
		super(Code, ElementCode, Message, Info1, Info2);
	}

	public EElWinAzureDataStorageError (int Code, int ElementCode, String Message, int Info1, String AddInfo)
	{
		super(Code, ElementCode, Message, Info1, AddInfo);
	}

	public EElWinAzureDataStorageError (int Code, int ElementCode, String Message, String AddInfo)
	{
		super(Code, ElementCode, Message, AddInfo);
	}

	public EElWinAzureDataStorageError (int Code, int ElementCode, String Message, String CaptionInfo, String AddInfo)
	{
		super(Code, ElementCode, Message, CaptionInfo, AddInfo);
	}

	/**
	 * Formats Message with Args through SBStrUtils.format first, then passes only the resulting
	 * text to the (Code, ElementCode, Message) base constructor, so Args itself is not kept. A
	 * bare null fourth argument is ambiguous between this form and the String AddInfo form and
	 * needs a cast.
	 */
	public EElWinAzureDataStorageError (int Code, int ElementCode, String Message, Object[] Args)
	{
		super(Code, ElementCode, SBStrUtils.format(Message, Args));
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
