/*
 * Each constructor forwards its arguments unchanged and in order to the EObnoRixError constructor
 * with the same parameter list, and the no-argument one uses the implicit super() call. No fields
 * are declared, so whatever code, message or cause an instance carries is held by EObnoRixError or
 * its ancestors. The static block calls fpc_init_typed_consts_helper during class initialization.
 * Both subclasses declare the same set of constructors, each forwarding to its counterpart here.
 */
package obnorix.ZIP;

/**
 * Root of the Tar error family, derived straight from EObnoRixError; EElTarFatalError and
 * EElTarOperationCancelledError extend it, so catching this type catches both.
 */
public class EElTarError extends obnorix.Base.EObnoRixError
{
	static { fpc_init_typed_consts_helper(); }

	public EElTarError()
	{
	}

	/**
	 * Overloads that begin with two ints take an _event value ahead of the message; those that
	 * begin with int and String take none.
	 */
	public EElTarError(int _ErrorCode, int _event, String _EventError)
	{
		super(_ErrorCode, _event, _EventError);

	}

	public EElTarError(int _ErrorCode, int _event, String _EventError, int _bytes)
	{
		super(_ErrorCode, _event, _EventError, _bytes);

	}

	public EElTarError(int _ErrorCode, int _event, String _EventError, int _bytes, int _offset)
	{
		super(_ErrorCode, _event, _EventError, _bytes, _offset);

	}

	public EElTarError(int _ErrorCode, int _event, String _EventError, int _bytes, String _data)
	{
		super(_ErrorCode, _event, _EventError, _bytes, _data);

	}

	public EElTarError(int _ErrorCode, int _event, String _EventError, String _data)
	{
		super(_ErrorCode, _event, _EventError, _data);

	}

	public EElTarError(int _ErrorCode, int _event, String _EventError, String _data, String _certificate)
	{
		super(_ErrorCode, _event, _EventError, _data, _certificate);

	}

	public EElTarError(int _ErrorCode, String _EventError)
	{
		super(_ErrorCode, _EventError);

	}

	public EElTarError(int _ErrorCode, String _EventError, int _base)
	{
		super(_ErrorCode, _EventError, _base);

	}

	public EElTarError(int _ErrorCode, String _EventError, int _base, int _address)
	{
		super(_ErrorCode, _EventError, _base, _address);

	}

	/**
	 * The int-only tails grow one parameter at a time, so the argument count alone picks among
	 * _base, _address, _bytes and _offset: (1, "e", 2, 3, 4) lands here.
	 */
	public EElTarError(int _ErrorCode, String _EventError, int _base, int _address, int _bytes)
	{
		super(_ErrorCode, _EventError, _base, _address, _bytes);

	}

	public EElTarError(int _ErrorCode, String _EventError, int _base, int _address, int _bytes, int _offset)
	{
		super(_ErrorCode, _EventError, _base, _address, _bytes, _offset);

	}

	public EElTarError(int _ErrorCode, String _EventError, int _base, String _data)
	{
		super(_ErrorCode, _EventError, _base, _data);

	}

	public EElTarError(int _ErrorCode, String _EventError, Exception _Sender)
	{
		super(_ErrorCode, _EventError, _Sender);

	}

	public EElTarError(int _ErrorCode, String _EventError, String _details)
	{
		super(_ErrorCode, _EventError, _details);

	}

	public EElTarError(int _ErrorCode, String _EventError, String _details, int _base)
	{
		super(_ErrorCode, _EventError, _details, _base);

	}

	public EElTarError(int _ErrorCode, String _EventError, String _details, int _base, int _address)
	{
		super(_ErrorCode, _EventError, _details, _base, _address);

	}

	public EElTarError(int _ErrorCode, String _EventError, String _details, String _certificate)
	{
		super(_ErrorCode, _EventError, _details, _certificate);

	}

	public EElTarError(int _ErrorCode, String _EventError, boolean _applet)
	{
		super(_ErrorCode, _EventError, _applet);

	}

	public EElTarError(String s)
	{
		super(s);
	}

	/**
	 * Passing null as the cause compiles only through a cast or a typed variable, because a
	 * literal null second argument also fits the Object[] overload.
	 */
	public EElTarError(String msg, Throwable cause)
	{
		super(msg, cause);
	}

	public EElTarError(String msg, Object[] args)
	{
		super(msg, args);
	}

	public EElTarError(Throwable cause)
	{
		super(cause);
	}

	/**
	 * It has no body, so class initialization does nothing beyond this call.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}
}
