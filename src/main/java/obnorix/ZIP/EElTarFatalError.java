/*
 * Exception type in the Tar error family that declares no fields. Every constructor forwards its
 * arguments unchanged and in order to the EElTarError constructor with the same parameter list, so
 * an EElTarError handler catches it. A separate catch for this type must come before that handler,
 * or the code does not compile. The static block runs fpc_init_typed_consts_helper when the class
 * is initialized.
 */
package obnorix.ZIP;

public class EElTarFatalError extends obnorix.ZIP.EElTarError
{
	static { fpc_init_typed_consts_helper(); }

	/**
	 * There is no explicit super call, so Java inserts a call to the parent's no-argument
	 * constructor.
	 */
	public EElTarFatalError()
	{
	}

	public EElTarFatalError(int _ErrorCode, int _event, String _EventError)
	{
		super(_ErrorCode, _event, _EventError);

	}

	public EElTarFatalError(int _ErrorCode, int _event, String _EventError, int _bytes)
	{
		super(_ErrorCode, _event, _EventError, _bytes);

	}

	public EElTarFatalError(int _ErrorCode, int _event, String _EventError, int _bytes, int _offset)
	{
		super(_ErrorCode, _event, _EventError, _bytes, _offset);

	}

	public EElTarFatalError(int _ErrorCode, int _event, String _EventError, int _bytes, String _data)
	{
		super(_ErrorCode, _event, _EventError, _bytes, _data);

	}

	public EElTarFatalError(int _ErrorCode, int _event, String _EventError, String _data)
	{
		super(_ErrorCode, _event, _EventError, _data);

	}

	public EElTarFatalError(int _ErrorCode, int _event, String _EventError, String _data, String _certificate)
	{
		super(_ErrorCode, _event, _EventError, _data, _certificate);

	}

	public EElTarFatalError(int _ErrorCode, String _EventError)
	{
		super(_ErrorCode, _EventError);

	}

	public EElTarFatalError(int _ErrorCode, String _EventError, int _base)
	{
		super(_ErrorCode, _EventError, _base);

	}

	public EElTarFatalError(int _ErrorCode, String _EventError, int _base, int _address)
	{
		super(_ErrorCode, _EventError, _base, _address);

	}

	public EElTarFatalError(int _ErrorCode, String _EventError, int _base, int _address, int _bytes)
	{
		super(_ErrorCode, _EventError, _base, _address, _bytes);

	}

	public EElTarFatalError(int _ErrorCode, String _EventError, int _base, int _address, int _bytes, int _offset)
	{
		super(_ErrorCode, _EventError, _base, _address, _bytes, _offset);

	}

	public EElTarFatalError(int _ErrorCode, String _EventError, int _base, String _data)
	{
		super(_ErrorCode, _EventError, _base, _data);

	}

	public EElTarFatalError(int _ErrorCode, String _EventError, Exception _Sender)
	{
		super(_ErrorCode, _EventError, _Sender);

	}

	/**
	 * A literal null for _details is ambiguous with the Exception _Sender overload above and does
	 * not compile; cast it to String.
	 */
	public EElTarFatalError(int _ErrorCode, String _EventError, String _details)
	{
		super(_ErrorCode, _EventError, _details);

	}

	public EElTarFatalError(int _ErrorCode, String _EventError, String _details, int _base)
	{
		super(_ErrorCode, _EventError, _details, _base);

	}

	public EElTarFatalError(int _ErrorCode, String _EventError, String _details, int _base, int _address)
	{
		super(_ErrorCode, _EventError, _details, _base, _address);

	}

	public EElTarFatalError(int _ErrorCode, String _EventError, String _details, String _certificate)
	{
		super(_ErrorCode, _EventError, _details, _certificate);

	}

	/**
	 * A Boolean argument is unboxed to reach this overload, since no other three-argument form
	 * accepts a boolean.
	 */
	public EElTarFatalError(int _ErrorCode, String _EventError, boolean _applet)
	{
		super(_ErrorCode, _EventError, _applet);

	}

	public EElTarFatalError(String s)
	{
		super(s);
	}

	public EElTarFatalError(String msg, Throwable cause)
	{
		super(msg, cause);
	}

	public EElTarFatalError(String msg, Object[] args)
	{
		super(msg, args);
	}

	/**
	 * new EElTarFatalError(null) does not compile, because null fits this Throwable parameter and
	 * the String one above equally.
	 */
	public EElTarFatalError(Throwable cause)
	{
		super(cause);
	}

	/**
	 * The body is empty, so calling it, from the static block or elsewhere, has no effect.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}
}
