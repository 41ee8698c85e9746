/*
 * Each constructor passes its arguments unchanged and in order to the EObnoRixError constructor
 * with the same parameter list, and the no-argument one relies on the implicit super() call. No
 * fields or other methods are declared. The static block invokes fpc_init_typed_consts_helper when
 * the class is initialized. The three subclasses declare this same constructor set, each
 * forwarding to its counterpart here.
 */
package obnorix.ZIP;

/**
 * Root of the Zip error family, derived directly from EObnoRixError; the fatal,
 * invalid-password and cancelled Zip errors all extend it.
 */
public class EElZipError extends obnorix.Base.EObnoRixError
{
	static { fpc_init_typed_consts_helper(); }

	public EElZipError()
	{
	}

	/**
	 * The second int fills the _event slot; dropping it moves a call to the overloads that start
	 * with int and String, such as (3, "e") below.
	 */
	public EElZipError(int _ErrorCode, int _event, String _EventError)
	{
		super(_ErrorCode, _event, _EventError);

	}

	public EElZipError(int _ErrorCode, int _event, String _EventError, int _bytes)
	{
		super(_ErrorCode, _event, _EventError, _bytes);

	}

	public EElZipError(int _ErrorCode, int _event, String _EventError, int _bytes, int _offset)
	{
		super(_ErrorCode, _event, _EventError, _bytes, _offset);

	}

	public EElZipError(int _ErrorCode, int _event, String _EventError, int _bytes, String _data)
	{
		super(_ErrorCode, _event, _EventError, _bytes, _data);

	}

	public EElZipError(int _ErrorCode, int _event, String _EventError, String _data)
	{
		super(_ErrorCode, _event, _EventError, _data);

	}

	public EElZipError(int _ErrorCode, int _event, String _EventError, String _data, String _certificate)
	{
		super(_ErrorCode, _event, _EventError, _data, _certificate);

	}

	public EElZipError(int _ErrorCode, String _EventError)
	{
		super(_ErrorCode, _EventError);

	}

	public EElZipError(int _ErrorCode, String _EventError, int _base)
	{
		super(_ErrorCode, _EventError, _base);

	}

	public EElZipError(int _ErrorCode, String _EventError, int _base, int _address)
	{
		super(_ErrorCode, _EventError, _base, _address);

	}

	public EElZipError(int _ErrorCode, String _EventError, int _base, int _address, int _bytes)
	{
		super(_ErrorCode, _EventError, _base, _address, _bytes);

	}

	public EElZipError(int _ErrorCode, String _EventError, int _base, int _address, int _bytes, int _offset)
	{
		super(_ErrorCode, _EventError, _base, _address, _bytes, _offset);

	}

	public EElZipError(int _ErrorCode, String _EventError, int _base, String _data)
	{
		super(_ErrorCode, _EventError, _base, _data);

	}

	/**
	 * Only Exception and its subclasses fit here. An argument typed Throwable or Error has no
	 * three-argument match and fails to compile, and a literal null is ambiguous with the String
	 * _details overload.
	 */
	public EElZipError(int _ErrorCode, String _EventError, Exception _Sender)
	{
		super(_ErrorCode, _EventError, _Sender);

	}

	public EElZipError(int _ErrorCode, String _EventError, String _details)
	{
		super(_ErrorCode, _EventError, _details);

	}

	public EElZipError(int _ErrorCode, String _EventError, String _details, int _base)
	{
		super(_ErrorCode, _EventError, _details, _base);

	}

	public EElZipError(int _ErrorCode, String _EventError, String _details, int _base, int _address)
	{
		super(_ErrorCode, _EventError, _details, _base, _address);

	}

	public EElZipError(int _ErrorCode, String _EventError, String _details, String _certificate)
	{
		super(_ErrorCode, _EventError, _details, _certificate);

	}

	public EElZipError(int _ErrorCode, String _EventError, boolean _applet)
	{
		super(_ErrorCode, _EventError, _applet);

	}

	public EElZipError(String s)
	{
		super(s);
	}

	public EElZipError(String msg, Throwable cause)
	{
		super(msg, cause);
	}

	/**
	 * A literal null second argument is ambiguous with the Throwable overload above; a String[]
	 * passes as args through array covariance.
	 */
	public EElZipError(String msg, Object[] args)
	{
		super(msg, args);
	}

	public EElZipError(Throwable cause)
	{
		super(cause);
	}

	/**
	 * The body is empty, so running it during class initialization has no effect.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}
}
