/*
 * Exception type in the Tar error family, a subclass of EElTarError with no state of its own. Each
 * constructor passes its arguments straight to the parent constructor of the same shape, in the
 * same order, and the no-argument constructor relies on the implicit super() call. The class
 * therefore differs from EElTarError only by its runtime type, which a caller can test with
 * instanceof or catch ahead of the parent type.
 */
package obnorix.ZIP;

public class EElTarOperationCancelledError extends obnorix.ZIP.EElTarError
{
	static { fpc_init_typed_consts_helper(); }

	public EElTarOperationCancelledError()
	{
	}

	public EElTarOperationCancelledError(int _ErrorCode, int _event, String _EventError)
	{
		super(_ErrorCode, _event, _EventError);

	}

	public EElTarOperationCancelledError(int _ErrorCode, int _event, String _EventError, int _bytes)
	{
		super(_ErrorCode, _event, _EventError, _bytes);

	}

	public EElTarOperationCancelledError(int _ErrorCode, int _event, String _EventError, int _bytes, int _offset)
	{
		super(_ErrorCode, _event, _EventError, _bytes, _offset);

	}

	/**
	 * This overload ends in int then String, while the next one ends in String alone: (1, 2, "e",
	 * 3, "d") picks this one and (1, 2, "e", "d") picks the next.
	 */
	public EElTarOperationCancelledError(int _ErrorCode, int _event, String _EventError, int _bytes, String _data)
	{
		super(_ErrorCode, _event, _EventError, _bytes, _data);

	}

	public EElTarOperationCancelledError(int _ErrorCode, int _event, String _EventError, String _data)
	{
		super(_ErrorCode, _event, _EventError, _data);

	}

	public EElTarOperationCancelledError(int _ErrorCode, int _event, String _EventError, String _data, String _certificate)
	{
		super(_ErrorCode, _event, _EventError, _data, _certificate);

	}

	public EElTarOperationCancelledError(int _ErrorCode, String _EventError)
	{
		super(_ErrorCode, _EventError);

	}

	public EElTarOperationCancelledError(int _ErrorCode, String _EventError, int _base)
	{
		super(_ErrorCode, _EventError, _base);

	}

	public EElTarOperationCancelledError(int _ErrorCode, String _EventError, int _base, int _address)
	{
		super(_ErrorCode, _EventError, _base, _address);

	}

	public EElTarOperationCancelledError(int _ErrorCode, String _EventError, int _base, int _address, int _bytes)
	{
		super(_ErrorCode, _EventError, _base, _address, _bytes);

	}

	public EElTarOperationCancelledError(int _ErrorCode, String _EventError, int _base, int _address, int _bytes, int _offset)
	{
		super(_ErrorCode, _EventError, _base, _address, _bytes, _offset);

	}

	/**
	 * Argument order separates this overload from the one taking String _details then int _base;
	 * swapping the last two arguments switches between them.
	 */
	public EElTarOperationCancelledError(int _ErrorCode, String _EventError, int _base, String _data)
	{
		super(_ErrorCode, _EventError, _base, _data);

	}

	public EElTarOperationCancelledError(int _ErrorCode, String _EventError, Exception _Sender)
	{
		super(_ErrorCode, _EventError, _Sender);

	}

	public EElTarOperationCancelledError(int _ErrorCode, String _EventError, String _details)
	{
		super(_ErrorCode, _EventError, _details);

	}

	public EElTarOperationCancelledError(int _ErrorCode, String _EventError, String _details, int _base)
	{
		super(_ErrorCode, _EventError, _details, _base);

	}

	public EElTarOperationCancelledError(int _ErrorCode, String _EventError, String _details, int _base, int _address)
	{
		super(_ErrorCode, _EventError, _details, _base, _address);

	}

	public EElTarOperationCancelledError(int _ErrorCode, String _EventError, String _details, String _certificate)
	{
		super(_ErrorCode, _EventError, _details, _certificate);

	}

	public EElTarOperationCancelledError(int _ErrorCode, String _EventError, boolean _applet)
	{
		super(_ErrorCode, _EventError, _applet);

	}

	public EElTarOperationCancelledError(String s)
	{
		super(s);
	}

	public EElTarOperationCancelledError(String msg, Throwable cause)
	{
		super(msg, cause);
	}

	/**
	 * A String[] is accepted for args through array covariance, but a primitive array such as
	 * int[] is not an Object[] and does not compile here.
	 */
	public EElTarOperationCancelledError(String msg, Object[] args)
	{
		super(msg, args);
	}

	/**
	 * A literal null here clashes with the String overload above; pass a typed Throwable variable
	 * instead.
	 */
	public EElTarOperationCancelledError(Throwable cause)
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
