/*
 * Exception type in the Zip error family, a subclass of EElZipError with no state of its own.
 * Every constructor forwards its arguments in order to the parent constructor of the same shape,
 * and the no-argument one uses the implicit super() call. A handler for EElZipError catches it
 * too; code that must react to this case alone tests it with instanceof or puts its own catch
 * clause first. The static block calls fpc_init_typed_consts_helper at class initialization.
 */
package obnorix.ZIP;

public class EElZipOperationCancelledError extends obnorix.ZIP.EElZipError
{
	static { fpc_init_typed_consts_helper(); }

	public EElZipOperationCancelledError()
	{
	}

	/**
	 * The int in second position selects this group of overloads: (5, 1, "e") lands here, while
	 * (5, "e") goes to the two-argument form.
	 */
	public EElZipOperationCancelledError(int _ErrorCode, int _event, String _EventError)
	{
		super(_ErrorCode, _event, _EventError);

	}

	public EElZipOperationCancelledError(int _ErrorCode, int _event, String _EventError, int _bytes)
	{
		super(_ErrorCode, _event, _EventError, _bytes);

	}

	public EElZipOperationCancelledError(int _ErrorCode, int _event, String _EventError, int _bytes, int _offset)
	{
		super(_ErrorCode, _event, _EventError, _bytes, _offset);

	}

	public EElZipOperationCancelledError(int _ErrorCode, int _event, String _EventError, int _bytes, String _data)
	{
		super(_ErrorCode, _event, _EventError, _bytes, _data);

	}

	public EElZipOperationCancelledError(int _ErrorCode, int _event, String _EventError, String _data)
	{
		super(_ErrorCode, _event, _EventError, _data);

	}

	public EElZipOperationCancelledError(int _ErrorCode, int _event, String _EventError, String _data, String _certificate)
	{
		super(_ErrorCode, _event, _EventError, _data, _certificate);

	}

	public EElZipOperationCancelledError(int _ErrorCode, String _EventError)
	{
		super(_ErrorCode, _EventError);

	}

	public EElZipOperationCancelledError(int _ErrorCode, String _EventError, int _base)
	{
		super(_ErrorCode, _EventError, _base);

	}

	public EElZipOperationCancelledError(int _ErrorCode, String _EventError, int _base, int _address)
	{
		super(_ErrorCode, _EventError, _base, _address);

	}

	public EElZipOperationCancelledError(int _ErrorCode, String _EventError, int _base, int _address, int _bytes)
	{
		super(_ErrorCode, _EventError, _base, _address, _bytes);

	}

	public EElZipOperationCancelledError(int _ErrorCode, String _EventError, int _base, int _address, int _bytes, int _offset)
	{
		super(_ErrorCode, _EventError, _base, _address, _bytes, _offset);

	}

	public EElZipOperationCancelledError(int _ErrorCode, String _EventError, int _base, String _data)
	{
		super(_ErrorCode, _EventError, _base, _data);

	}

	/**
	 * Only Exception subclasses fit here. An argument typed Throwable or Error has no
	 * three-argument match, and a literal null is ambiguous with the String _details overload
	 * below.
	 */
	public EElZipOperationCancelledError(int _ErrorCode, String _EventError, Exception _Sender)
	{
		super(_ErrorCode, _EventError, _Sender);

	}

	public EElZipOperationCancelledError(int _ErrorCode, String _EventError, String _details)
	{
		super(_ErrorCode, _EventError, _details);

	}

	public EElZipOperationCancelledError(int _ErrorCode, String _EventError, String _details, int _base)
	{
		super(_ErrorCode, _EventError, _details, _base);

	}

	public EElZipOperationCancelledError(int _ErrorCode, String _EventError, String _details, int _base, int _address)
	{
		super(_ErrorCode, _EventError, _details, _base, _address);

	}

	public EElZipOperationCancelledError(int _ErrorCode, String _EventError, String _details, String _certificate)
	{
		super(_ErrorCode, _EventError, _details, _certificate);

	}

	public EElZipOperationCancelledError(int _ErrorCode, String _EventError, boolean _applet)
	{
		super(_ErrorCode, _EventError, _applet);

	}

	public EElZipOperationCancelledError(String s)
	{
		super(s);
	}

	public EElZipOperationCancelledError(String msg, Throwable cause)
	{
		super(msg, cause);
	}

	public EElZipOperationCancelledError(String msg, Object[] args)
	{
		super(msg, args);
	}

	/**
	 * A literal null clashes with the String overload above; pass a typed Throwable variable to
	 * reach this one.
	 */
	public EElZipOperationCancelledError(Throwable cause)
	{
		super(cause);
	}

	/**
	 * The body is empty; the call from the static block does no work.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}
}
