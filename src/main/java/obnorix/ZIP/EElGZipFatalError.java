/*
 * Exception type in the GZip error family with no fields or methods of its own. Each constructor
 * passes its arguments unchanged, in the same order, to the EElGZipError constructor with the same
 * parameter list. Only the runtime type sets it apart, so a handler for EElGZipError also catches
 * it. The static block runs fpc_init_typed_consts_helper once when the class is initialized.
 */
package obnorix.ZIP;

public class EElGZipFatalError extends obnorix.ZIP.EElGZipError
{
	static { fpc_init_typed_consts_helper(); }

	/**
	 * The empty body implicitly calls the parent's no-argument constructor, so no code or message
	 * is passed up from here.
	 */
	public EElGZipFatalError()
	{
	}

	public EElGZipFatalError(int _ErrorCode, int _event, String _EventError)
	{
		super(_ErrorCode, _event, _EventError);

	}

	public EElGZipFatalError(int _ErrorCode, int _event, String _EventError, int _bytes)
	{
		super(_ErrorCode, _event, _EventError, _bytes);

	}

	public EElGZipFatalError(int _ErrorCode, int _event, String _EventError, int _bytes, int _offset)
	{
		super(_ErrorCode, _event, _EventError, _bytes, _offset);

	}

	public EElGZipFatalError(int _ErrorCode, int _event, String _EventError, int _bytes, String _data)
	{
		super(_ErrorCode, _event, _EventError, _bytes, _data);

	}

	public EElGZipFatalError(int _ErrorCode, int _event, String _EventError, String _data)
	{
		super(_ErrorCode, _event, _EventError, _data);

	}

	public EElGZipFatalError(int _ErrorCode, int _event, String _EventError, String _data, String _certificate)
	{
		super(_ErrorCode, _event, _EventError, _data, _certificate);

	}

	public EElGZipFatalError(int _ErrorCode, String _EventError)
	{
		super(_ErrorCode, _EventError);

	}

	public EElGZipFatalError(int _ErrorCode, String _EventError, int _base)
	{
		super(_ErrorCode, _EventError, _base);

	}

	public EElGZipFatalError(int _ErrorCode, String _EventError, int _base, int _address)
	{
		super(_ErrorCode, _EventError, _base, _address);

	}

	public EElGZipFatalError(int _ErrorCode, String _EventError, int _base, int _address, int _bytes)
	{
		super(_ErrorCode, _EventError, _base, _address, _bytes);

	}

	public EElGZipFatalError(int _ErrorCode, String _EventError, int _base, int _address, int _bytes, int _offset)
	{
		super(_ErrorCode, _EventError, _base, _address, _bytes, _offset);

	}

	public EElGZipFatalError(int _ErrorCode, String _EventError, int _base, String _data)
	{
		super(_ErrorCode, _EventError, _base, _data);

	}

	/**
	 * A literal null as the third argument does not compile, because it fits both this Exception
	 * overload and the String one below, and neither type is more specific; cast the null to
	 * choose one.
	 */
	public EElGZipFatalError(int _ErrorCode, String _EventError, Exception _Sender)
	{
		super(_ErrorCode, _EventError, _Sender);

	}

	public EElGZipFatalError(int _ErrorCode, String _EventError, String _details)
	{
		super(_ErrorCode, _EventError, _details);

	}

	public EElGZipFatalError(int _ErrorCode, String _EventError, String _details, int _base)
	{
		super(_ErrorCode, _EventError, _details, _base);

	}

	public EElGZipFatalError(int _ErrorCode, String _EventError, String _details, int _base, int _address)
	{
		super(_ErrorCode, _EventError, _details, _base, _address);

	}

	public EElGZipFatalError(int _ErrorCode, String _EventError, String _details, String _certificate)
	{
		super(_ErrorCode, _EventError, _details, _certificate);

	}

	public EElGZipFatalError(int _ErrorCode, String _EventError, boolean _applet)
	{
		super(_ErrorCode, _EventError, _applet);

	}

	public EElGZipFatalError(String s)
	{
		super(s);
	}

	/**
	 * A literal null second argument is ambiguous in the same way, between this Throwable overload
	 * and the Object[] one that follows.
	 */
	public EElGZipFatalError(String msg, Throwable cause)
	{
		super(msg, cause);
	}

	public EElGZipFatalError(String msg, Object[] args)
	{
		super(msg, args);
	}

	/**
	 * A bare new EElGZipFatalError(null) also fails to compile, because null matches this overload
	 * and the String overload equally.
	 */
	public EElGZipFatalError(Throwable cause)
	{
		super(cause);
	}

	/**
	 * The body is empty, so the call from the static block has no effect.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}
}
