/*
 * Exception type in the GZip error family, a subclass of EElGZipError that adds no state. Every
 * constructor forwards its arguments unchanged and in order to the parent constructor with the
 * identical signature, and the no-argument one relies on the implicit super() call. Code that
 * catches EElGZipError also receives this type; it can tell it apart only with instanceof or with
 * a separate catch clause placed before the parent's.
 */
package obnorix.ZIP;

public class EElGZipOperationCancelledError extends obnorix.ZIP.EElGZipError
{
	static { fpc_init_typed_consts_helper(); }

	public EElGZipOperationCancelledError()
	{
	}

	/**
	 * The int in second position separates this group from the overloads that start with int and
	 * String: new EElGZipOperationCancelledError(5, 1, "e") lands here, while (5, "e") goes to the
	 * two-argument overload.
	 */
	public EElGZipOperationCancelledError(int _ErrorCode, int _event, String _EventError)
	{
		super(_ErrorCode, _event, _EventError);

	}

	public EElGZipOperationCancelledError(int _ErrorCode, int _event, String _EventError, int _bytes)
	{
		super(_ErrorCode, _event, _EventError, _bytes);

	}

	public EElGZipOperationCancelledError(int _ErrorCode, int _event, String _EventError, int _bytes, int _offset)
	{
		super(_ErrorCode, _event, _EventError, _bytes, _offset);

	}

	public EElGZipOperationCancelledError(int _ErrorCode, int _event, String _EventError, int _bytes, String _data)
	{
		super(_ErrorCode, _event, _EventError, _bytes, _data);

	}

	public EElGZipOperationCancelledError(int _ErrorCode, int _event, String _EventError, String _data)
	{
		super(_ErrorCode, _event, _EventError, _data);

	}

	public EElGZipOperationCancelledError(int _ErrorCode, int _event, String _EventError, String _data, String _certificate)
	{
		super(_ErrorCode, _event, _EventError, _data, _certificate);

	}

	public EElGZipOperationCancelledError(int _ErrorCode, String _EventError)
	{
		super(_ErrorCode, _EventError);

	}

	public EElGZipOperationCancelledError(int _ErrorCode, String _EventError, int _base)
	{
		super(_ErrorCode, _EventError, _base);

	}

	public EElGZipOperationCancelledError(int _ErrorCode, String _EventError, int _base, int _address)
	{
		super(_ErrorCode, _EventError, _base, _address);

	}

	public EElGZipOperationCancelledError(int _ErrorCode, String _EventError, int _base, int _address, int _bytes)
	{
		super(_ErrorCode, _EventError, _base, _address, _bytes);

	}

	public EElGZipOperationCancelledError(int _ErrorCode, String _EventError, int _base, int _address, int _bytes, int _offset)
	{
		super(_ErrorCode, _EventError, _base, _address, _bytes, _offset);

	}

	/**
	 * This overload and the one taking String _details then int _base differ only in argument
	 * order: (5, "e", 2, "d") picks this one, and (5, "e", "d", 2) picks the other.
	 */
	public EElGZipOperationCancelledError(int _ErrorCode, String _EventError, int _base, String _data)
	{
		super(_ErrorCode, _EventError, _base, _data);

	}

	/**
	 * Only Exception and its subclasses fit here; an argument typed as Throwable or Error matches
	 * no three-argument overload and does not compile.
	 */
	public EElGZipOperationCancelledError(int _ErrorCode, String _EventError, Exception _Sender)
	{
		super(_ErrorCode, _EventError, _Sender);

	}

	public EElGZipOperationCancelledError(int _ErrorCode, String _EventError, String _details)
	{
		super(_ErrorCode, _EventError, _details);

	}

	public EElGZipOperationCancelledError(int _ErrorCode, String _EventError, String _details, int _base)
	{
		super(_ErrorCode, _EventError, _details, _base);

	}

	public EElGZipOperationCancelledError(int _ErrorCode, String _EventError, String _details, int _base, int _address)
	{
		super(_ErrorCode, _EventError, _details, _base, _address);

	}

	public EElGZipOperationCancelledError(int _ErrorCode, String _EventError, String _details, String _certificate)
	{
		super(_ErrorCode, _EventError, _details, _certificate);

	}

	public EElGZipOperationCancelledError(int _ErrorCode, String _EventError, boolean _applet)
	{
		super(_ErrorCode, _EventError, _applet);

	}

	public EElGZipOperationCancelledError(String s)
	{
		super(s);
	}

	public EElGZipOperationCancelledError(String msg, Throwable cause)
	{
		super(msg, cause);
	}

	public EElGZipOperationCancelledError(String msg, Object[] args)
	{
		super(msg, args);
	}

	public EElGZipOperationCancelledError(Throwable cause)
	{
		super(cause);
	}

	/**
	 * The body is empty; the static block calls it once at class initialization, and the call
	 * changes nothing.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}
}
