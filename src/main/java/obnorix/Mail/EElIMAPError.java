/*
 * Defines the exception raised for IMAP failures. It adds no state or behaviour: every constructor
 * hands its arguments, in the same order, to the matching EObnoRixError constructor, which stores
 * the code and text. Callers such as raiseInvalidStateError in SBIMAPClient pass an SB_IMAP_ERROR_
 * code with a message template, and the trailing parameters fill that template's %s or %d
 * placeholders.
 */
package obnorix.Mail;

import obnorix.Base.EObnoRixError;

/**
 * Description: Exception class for IMAP errors.
 */
public class EElIMAPError extends EObnoRixError
{
	public EElIMAPError (String msg)
	{
		super (msg);
	}

	public EElIMAPError (String msg, Object[] args)
	{
		super (msg, args);
	}

	/**
	 * The code-and-text overloads differ only in how many typed parameters follow text, and each
	 * is forwarded unchanged.
	 */
	public EElIMAPError (int code, String text)
	{
		super (code, text);
	}

	public EElIMAPError (int code, String text, String param1)
	{
		super (code, text, param1);
	}

	public EElIMAPError (int code, String text, String param1, int param2)
	{
		super (code, text, param1, param2);
	}

	public EElIMAPError (int code, String text, String param1, String param2)
	{
		super (code, text, param1, param2);
	}

	public EElIMAPError (int code, String text, String param1, int param2, int param3)
	{
		super (code, text, param1, param2, param3);
	}

	public EElIMAPError (int code, String text, boolean param1)
	{
		super (code, text, param1);
	}

	public EElIMAPError (int code, String text, int param1)
	{
		super (code, text, param1);
	}

	public EElIMAPError (int code, String text, int param1, String param2)
	{
		super (code, text, param1, param2);
	}

	public EElIMAPError (int code, String text, int param1, int param2)
	{
		super (code, text, param1, param2);
	}

	public EElIMAPError (int code, String text, int param1, int param2, int param3)
	{
		super (code, text, param1, param2, param3);
	}

	public EElIMAPError (int code, String text, int param1, int param2, int param3, int param4)
	{
		super (code, text, param1, param2, param3, param4);
	}

	public EElIMAPError (int code, String text, Exception val)
	{
		super (code, text, val);
	}

	/**
	 * No-argument form relies on the base class's no-argument constructor, so no code or message
	 * is set here.
	 */
	public EElIMAPError ()
	{
	}

	public EElIMAPError (Throwable throwable)
	{
		super (throwable);
	}

	public EElIMAPError (String msg, Throwable cause)
	{
		super (msg, cause);
	}

	/**
	 * Overloads with extCode carry a second numeric code, forwarded as the base constructor's
	 * second argument.
	 */
	public EElIMAPError (int code, int extCode, String text)
	{
		super (code, extCode, text);
	}

	public EElIMAPError (int code, int extCode, String text, int param1)
	{
		super (code, extCode, text, param1);
	}

	public EElIMAPError (int code, int extCode, String text, int param1, int param2)
	{
		super (code, extCode, text, param1, param2);
	}

	public EElIMAPError (int code, int extCode, String text, int param1, String param2)
	{
		super (code, extCode, text, param1, param2);
	}

	public EElIMAPError (int code, int extCode, String text, String param1)
	{
		super (code, extCode, text, param1);
	}

	public EElIMAPError (int code, int extCode, String text, String param1, String param2)
	{
		super (code, extCode, text, param1, param2);
	}

	/**
	 * The body is empty, so the static block that calls it does no work when the class loads.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
