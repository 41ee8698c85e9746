/*
 * Defines the exception raised for POP3 failures. Each constructor only forwards its arguments, in
 * the same order, to the matching EObnoRixError constructor, so code storage and message
 * formatting happen in the base class. The overloads differ only in which typed values follow the
 * code and text, and those values fill the placeholders of the given text.
 */
package obnorix.Mail;

import obnorix.Base.EObnoRixError;

/**
 * Description: Exception class for POP3 errors.
 */
public class EElPOP3Error extends EObnoRixError
{
	public EElPOP3Error (int code, String text, String param1, int param2)
	{
		super (code, text, param1, param2);
	}

	public EElPOP3Error (int code, String text, int param1)
	{
		super (code, text, param1);
	}

	public EElPOP3Error (int code, String text, boolean param1)
	{
		super (code, text, param1);
	}

	/**
	 * Plain code-and-text form, used when the message template has no placeholders to fill.
	 */
	public EElPOP3Error (int code, String text)
	{
		super (code, text);
	}

	public EElPOP3Error (int code, String text, int param1, String param2)
	{
		super (code, text, param1, param2);
	}

	public EElPOP3Error (int code, String text, int param1, int param2)
	{
		super (code, text, param1, param2);
	}

	public EElPOP3Error (int code, String text, int param1, int param2, int param3)
	{
		super (code, text, param1, param2, param3);
	}

	public EElPOP3Error (int code, String text, int param1, int param2, int param3, int param4)
	{
		super (code, text, param1, param2, param3, param4);
	}

	public EElPOP3Error (int code, String text, Exception val)
	{
		super (code, text, val);
	}

	public EElPOP3Error (int code, String text, String param1, int param2, int param3)
	{
		super (code, text, param1, param2, param3);
	}

	public EElPOP3Error (int code, String text, String param1, String param2)
	{
		super (code, text, param1, param2);
	}

	public EElPOP3Error (Throwable throwable)
	{
		super (throwable);
	}

	/**
	 * Uses the base class's no-argument constructor implicitly, so no code or message is set here.
	 */
	public EElPOP3Error ()
	{
	}

	public EElPOP3Error (String msg)
	{
		super (msg);
	}

	public EElPOP3Error (String msg, Object[] args)
	{
		super (msg, args);
	}

	public EElPOP3Error (int code, String text, String param1)
	{
		super (code, text, param1);
	}

	public EElPOP3Error (String msg, Throwable cause)
	{
		super (msg, cause);
	}

	/**
	 * Overloads starting with code and extCode pass both numbers through before text and any
	 * parameters.
	 */
	public EElPOP3Error (int code, int extCode, String text)
	{
		super (code, extCode, text);
	}

	public EElPOP3Error (int code, int extCode, String text, int param1)
	{
		super (code, extCode, text, param1);
	}

	public EElPOP3Error (int code, int extCode, String text, int param1, int param2)
	{
		super (code, extCode, text, param1, param2);
	}

	public EElPOP3Error (int code, int extCode, String text, int param1, String param2)
	{
		super (code, extCode, text, param1, param2);
	}

	public EElPOP3Error (int code, int extCode, String text, String param1)
	{
		super (code, extCode, text, param1);
	}

	public EElPOP3Error (int code, int extCode, String text, String param1, String param2)
	{
		super (code, extCode, text, param1, param2);
	}

	/**
	 * Empty body, so the static initializer that calls it has no effect at class load.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
