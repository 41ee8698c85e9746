/*
 * Defines the exception raised for SMTP failures as a subtype of EElSSLCmdClientError, so a
 * handler catching that base type also receives SMTP errors. Each constructor only forwards its
 * arguments unchanged to the matching base constructor, which keeps the code, optional extCode and
 * message. The overloads differ only in which typed values follow the code and text to fill its
 * placeholders.
 */
package obnorix.Mail;

import obnorix.SSLClient.EElSSLCmdClientError;

/**
 * Description: Exception class for SMTP errors.
 */
public class EElSMTPError extends EElSSLCmdClientError
{
	public EElSMTPError (Throwable throwable)
	{
		super (throwable);
	}

	public EElSMTPError (String msg, Object[] args)
	{
		super (msg, args);
	}

	/**
	 * Code-and-text form, for templates with no placeholders to fill.
	 */
	public EElSMTPError (int code, String text)
	{
		super (code, text);
	}

	public EElSMTPError (int code, String text, int param1, String param2)
	{
		super (code, text, param1, param2);
	}

	public EElSMTPError (int code, String text, String param1, String param2)
	{
		super (code, text, param1, param2);
	}

	public EElSMTPError (int code, String text, int param1, int param2)
	{
		super (code, text, param1, param2);
	}

	public EElSMTPError (int code, String text, boolean param1)
	{
		super (code, text, param1);
	}

	public EElSMTPError (int code, String text, String param1, int param2)
	{
		super (code, text, param1, param2);
	}

	public EElSMTPError (int code, String text, int param1)
	{
		super (code, text, param1);
	}

	public EElSMTPError (int code, String text, Exception val)
	{
		super (code, text, val);
	}

	public EElSMTPError (int code, String text, String param1, int param2, int param3)
	{
		super (code, text, param1, param2, param3);
	}

	/**
	 * No-argument form relies on the base class's no-argument constructor, so no code or message
	 * is set here.
	 */
	public EElSMTPError ()
	{
	}

	public EElSMTPError (String msg)
	{
		super (msg);
	}

	public EElSMTPError (int code, String text, int param1, int param2, int param3)
	{
		super (code, text, param1, param2, param3);
	}

	public EElSMTPError (int code, String text, String param1)
	{
		super (code, text, param1);
	}

	public EElSMTPError (int code, String text, int param1, int param2, int param3, int param4)
	{
		super (code, text, param1, param2, param3, param4);
	}

	public EElSMTPError (String msg, Throwable cause)
	{
		super (msg, cause);
	}

	/**
	 * Overloads with extCode forward a second numeric code as the base constructor's second
	 * argument.
	 */
	public EElSMTPError (int code, int extCode, String text)
	{
		super (code, extCode, text);
	}

	public EElSMTPError (int code, int extCode, String text, int param1)
	{
		super (code, extCode, text, param1);
	}

	public EElSMTPError (int code, int extCode, String text, int param1, int param2)
	{
		super (code, extCode, text, param1, param2);
	}

	public EElSMTPError (int code, int extCode, String text, int param1, String param2)
	{
		super (code, extCode, text, param1, param2);
	}

	public EElSMTPError (int code, int extCode, String text, String param1)
	{
		super (code, extCode, text, param1);
	}

	public EElSMTPError (int code, int extCode, String text, String param1, String param2)
	{
		super (code, extCode, text, param1, param2);
	}

	/**
	 * Its body is empty, so the static block below does nothing when the class loads.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
