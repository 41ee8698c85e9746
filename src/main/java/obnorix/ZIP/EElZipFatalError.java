/*
 * Exception type in the Zip error family that adds nothing to EElZipError. Every constructor
 * forwards its arguments unchanged and in order to the parent constructor with the same signature,
 * and the no-argument one depends on the implicit super() call. A catch for EElZipError therefore
 * catches it as well, and a separate catch for this type has to come before that one to compile.
 * The static block calls fpc_init_typed_consts_helper at class initialization.
 */
package obnorix.ZIP;

public class EElZipFatalError extends obnorix.ZIP.EElZipError
{
	static { fpc_init_typed_consts_helper(); }

	public EElZipFatalError()
	{
	}

	public EElZipFatalError(int _ErrorCode, int _event, String _EventError)
	{
		super(_ErrorCode, _event, _EventError);

	}

	public EElZipFatalError(int _ErrorCode, int _event, String _EventError, int _bytes)
	{
		super(_ErrorCode, _event, _EventError, _bytes);

	}

	public EElZipFatalError(int _ErrorCode, int _event, String _EventError, int _bytes, int _offset)
	{
		super(_ErrorCode, _event, _EventError, _bytes, _offset);

	}

	public EElZipFatalError(int _ErrorCode, int _event, String _EventError, int _bytes, String _data)
	{
		super(_ErrorCode, _event, _EventError, _bytes, _data);

	}

	public EElZipFatalError(int _ErrorCode, int _event, String _EventError, String _data)
	{
		super(_ErrorCode, _event, _EventError, _data);

	}

	public EElZipFatalError(int _ErrorCode, int _event, String _EventError, String _data, String _certificate)
	{
		super(_ErrorCode, _event, _EventError, _data, _certificate);

	}

	public EElZipFatalError(int _ErrorCode, String _EventError)
	{
		super(_ErrorCode, _EventError);

	}

	public EElZipFatalError(int _ErrorCode, String _EventError, int _base)
	{
		super(_ErrorCode, _EventError, _base);

	}

	public EElZipFatalError(int _ErrorCode, String _EventError, int _base, int _address)
	{
		super(_ErrorCode, _EventError, _base, _address);

	}

	/**
	 * The trailing ints are chosen by count alone: (1, "e", 2, 3, 4) reaches this overload, and
	 * adding a fourth int reaches the next one with _offset.
	 */
	public EElZipFatalError(int _ErrorCode, String _EventError, int _base, int _address, int _bytes)
	{
		super(_ErrorCode, _EventError, _base, _address, _bytes);

	}

	public EElZipFatalError(int _ErrorCode, String _EventError, int _base, int _address, int _bytes, int _offset)
	{
		super(_ErrorCode, _EventError, _base, _address, _bytes, _offset);

	}

	public EElZipFatalError(int _ErrorCode, String _EventError, int _base, String _data)
	{
		super(_ErrorCode, _EventError, _base, _data);

	}

	public EElZipFatalError(int _ErrorCode, String _EventError, Exception _Sender)
	{
		super(_ErrorCode, _EventError, _Sender);

	}

	/**
	 * A literal null for _details fails to compile, since it fits the Exception _Sender overload
	 * above just as well; cast it to String.
	 */
	public EElZipFatalError(int _ErrorCode, String _EventError, String _details)
	{
		super(_ErrorCode, _EventError, _details);

	}

	public EElZipFatalError(int _ErrorCode, String _EventError, String _details, int _base)
	{
		super(_ErrorCode, _EventError, _details, _base);

	}

	public EElZipFatalError(int _ErrorCode, String _EventError, String _details, int _base, int _address)
	{
		super(_ErrorCode, _EventError, _details, _base, _address);

	}

	public EElZipFatalError(int _ErrorCode, String _EventError, String _details, String _certificate)
	{
		super(_ErrorCode, _EventError, _details, _certificate);

	}

	public EElZipFatalError(int _ErrorCode, String _EventError, boolean _applet)
	{
		super(_ErrorCode, _EventError, _applet);

	}

	public EElZipFatalError(String s)
	{
		super(s);
	}

	public EElZipFatalError(String msg, Throwable cause)
	{
		super(msg, cause);
	}

	public EElZipFatalError(String msg, Object[] args)
	{
		super(msg, args);
	}

	/**
	 * new EElZipFatalError(null) is ambiguous between this overload and the String one, so it does
	 * not compile.
	 */
	public EElZipFatalError(Throwable cause)
	{
		super(cause);
	}

	/**
	 * It has no body, so its call from the static block does nothing.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}
}
