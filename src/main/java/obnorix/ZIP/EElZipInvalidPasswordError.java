/*
 * Exception type in the Zip error family that adds no fields or behavior to EElZipError, so only
 * its runtime type separates it from the fatal and cancelled Zip errors. Each constructor hands
 * its arguments unchanged and in the same order to the parent constructor with that parameter
 * list, and the no-argument one relies on the implicit super() call. The static block runs
 * fpc_init_typed_consts_helper once at class initialization.
 */
package obnorix.ZIP;

public class EElZipInvalidPasswordError extends obnorix.ZIP.EElZipError
{
	static { fpc_init_typed_consts_helper(); }

	public EElZipInvalidPasswordError()
	{
	}

	public EElZipInvalidPasswordError(int _ErrorCode, int _event, String _EventError)
	{
		super(_ErrorCode, _event, _EventError);

	}

	public EElZipInvalidPasswordError(int _ErrorCode, int _event, String _EventError, int _bytes)
	{
		super(_ErrorCode, _event, _EventError, _bytes);

	}

	public EElZipInvalidPasswordError(int _ErrorCode, int _event, String _EventError, int _bytes, int _offset)
	{
		super(_ErrorCode, _event, _EventError, _bytes, _offset);

	}

	/**
	 * The call (1, 2, "e", 3, "d") picks this overload; dropping the 3 switches to the next one,
	 * which takes the String right after the message.
	 */
	public EElZipInvalidPasswordError(int _ErrorCode, int _event, String _EventError, int _bytes, String _data)
	{
		super(_ErrorCode, _event, _EventError, _bytes, _data);

	}

	public EElZipInvalidPasswordError(int _ErrorCode, int _event, String _EventError, String _data)
	{
		super(_ErrorCode, _event, _EventError, _data);

	}

	public EElZipInvalidPasswordError(int _ErrorCode, int _event, String _EventError, String _data, String _certificate)
	{
		super(_ErrorCode, _event, _EventError, _data, _certificate);

	}

	public EElZipInvalidPasswordError(int _ErrorCode, String _EventError)
	{
		super(_ErrorCode, _EventError);

	}

	public EElZipInvalidPasswordError(int _ErrorCode, String _EventError, int _base)
	{
		super(_ErrorCode, _EventError, _base);

	}

	public EElZipInvalidPasswordError(int _ErrorCode, String _EventError, int _base, int _address)
	{
		super(_ErrorCode, _EventError, _base, _address);

	}

	public EElZipInvalidPasswordError(int _ErrorCode, String _EventError, int _base, int _address, int _bytes)
	{
		super(_ErrorCode, _EventError, _base, _address, _bytes);

	}

	public EElZipInvalidPasswordError(int _ErrorCode, String _EventError, int _base, int _address, int _bytes, int _offset)
	{
		super(_ErrorCode, _EventError, _base, _address, _bytes, _offset);

	}

	/**
	 * Only the order of the last two arguments distinguishes this overload from the one taking
	 * String _details then int _base.
	 */
	public EElZipInvalidPasswordError(int _ErrorCode, String _EventError, int _base, String _data)
	{
		super(_ErrorCode, _EventError, _base, _data);

	}

	public EElZipInvalidPasswordError(int _ErrorCode, String _EventError, Exception _Sender)
	{
		super(_ErrorCode, _EventError, _Sender);

	}

	public EElZipInvalidPasswordError(int _ErrorCode, String _EventError, String _details)
	{
		super(_ErrorCode, _EventError, _details);

	}

	public EElZipInvalidPasswordError(int _ErrorCode, String _EventError, String _details, int _base)
	{
		super(_ErrorCode, _EventError, _details, _base);

	}

	public EElZipInvalidPasswordError(int _ErrorCode, String _EventError, String _details, int _base, int _address)
	{
		super(_ErrorCode, _EventError, _details, _base, _address);

	}

	public EElZipInvalidPasswordError(int _ErrorCode, String _EventError, String _details, String _certificate)
	{
		super(_ErrorCode, _EventError, _details, _certificate);

	}

	/**
	 * A Boolean argument is unboxed to reach this overload, since no other three-argument form
	 * accepts a boolean.
	 */
	public EElZipInvalidPasswordError(int _ErrorCode, String _EventError, boolean _applet)
	{
		super(_ErrorCode, _EventError, _applet);

	}

	public EElZipInvalidPasswordError(String s)
	{
		super(s);
	}

	public EElZipInvalidPasswordError(String msg, Throwable cause)
	{
		super(msg, cause);
	}

	/**
	 * A String[] fits args through array covariance; a literal null second argument is ambiguous
	 * with the Throwable overload above.
	 */
	public EElZipInvalidPasswordError(String msg, Object[] args)
	{
		super(msg, args);
	}

	public EElZipInvalidPasswordError(Throwable cause)
	{
		super(cause);
	}

	/**
	 * The body is empty, so the static block's call has no effect.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}
}
