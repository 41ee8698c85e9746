/*
 * Gives state-storage failures their own exception type, so a catch clause can pick them out from
 * other EObnoRixError subclasses while a handler for EObnoRixError still receives them. Class
 * loading runs the static block, which calls the empty helper once. After that, each constructor
 * passes its arguments in the same order to the base class and keeps nothing itself.
 */
package obnorix.DC;

import obnorix.Base.EObnoRixError;

/**
 * Error type for the state-storage part of the DC package. It adds no fields or behaviour and only
 * forwards every constructor to EObnoRixError, so the overloads must mirror the base class
 * signatures one for one.
 */
public class EElDCStateStorageError extends EObnoRixError {

	static {
		// Runs once when the class is initialised; the helper body is empty, so this call sets
		// nothing up.
		fpc_init_typed_consts_helper();
	}

	public EElDCStateStorageError()
	  /*overload*/ {
		super();
	}

	/**
	 * Overloads starting (ErrorCode, Library, Module) take Module as a String, while those
	 * starting (ErrorCode, Message, ...) put the message second, so argument types alone decide
	 * which base constructor is reached.
	 */
	public EElDCStateStorageError(int ErrorCode, int Library, String Module)
	  /*overload*/ {
		super(ErrorCode, Library, Module);
	}

	public EElDCStateStorageError(int ErrorCode, int Library, String Module, int Err)
	  /*overload*/ {
		super(ErrorCode, Library, Module, Err);
	}

	public EElDCStateStorageError(int ErrorCode, int Library, String Module, int Err, int Int)
	  /*overload*/ {
		super(ErrorCode, Library, Module, Err, Int);
	}

	public EElDCStateStorageError(int ErrorCode, int Library, String Module, int Err, String Str)
	  /*overload*/ {
		super(ErrorCode, Library, Module, Err, Str);
	}

	public EElDCStateStorageError(int ErrorCode, int Library, String Module, String Subsystem)
	  /*overload*/ {
		super(ErrorCode, Library, Module, Subsystem);
	}

	public EElDCStateStorageError(int ErrorCode, int Library, String Module, String Subsystem, String Str)
	  /*overload*/ {
		super(ErrorCode, Library, Module, Subsystem, Str);
	}

	public EElDCStateStorageError(int ErrorCode, String Message)
	  /*overload*/ {
		super(ErrorCode, Message);
	}

	public EElDCStateStorageError(int ErrorCode, String Message, int Library)
	  /*overload*/ {
		super(ErrorCode, Message, Library);
	}

	/**
	 * Differs from the (int, String, int, String) overload only in the type of Module, so an int
	 * or a String fourth argument reaches a different base constructor.
	 */
	public EElDCStateStorageError(int ErrorCode, String Message, int Library, int Module)
	  /*overload*/ {
		super(ErrorCode, Message, Library, Module);
	}

	public EElDCStateStorageError(int ErrorCode, String Message, int Library, int Module, int Attr)
	  /*overload*/ {
		super(ErrorCode, Message, Library, Module, Attr);
	}

	public EElDCStateStorageError(int ErrorCode, String Message, int Library, int Module, int Attr, int Mech)
	  /*overload*/ {
		super(ErrorCode, Message, Library, Module, Attr, Mech);
	}

	public EElDCStateStorageError(int ErrorCode, String Message, int Library, String Module)
	  /*overload*/ {
		super(ErrorCode, Message, Library, Module);
	}

	public EElDCStateStorageError(int ErrorCode, String Message, String Module)
	  /*overload*/ {
		super(ErrorCode, Message, Module);
	}

	public EElDCStateStorageError(int ErrorCode, String Message, String Module, int Attr)
	  /*overload*/ {
		super(ErrorCode, Message, Module, Attr);
	}

	public EElDCStateStorageError(int ErrorCode, String Message, String Module, int Attr, int Mech)
	  /*overload*/ {
		super(ErrorCode, Message, Module, Attr, Mech);
	}

	public EElDCStateStorageError(int ErrorCode, String Message, String Module, String OID)
	  /*overload*/ {
		super(ErrorCode, Message, Module, OID);
	}

	/**
	 * The boolean third argument is all that separates this from the (int, String, String)
	 * overload; it is forwarded unchanged.
	 */
	public EElDCStateStorageError(int ErrorCode, String Message, boolean ForwardedOnly)
	  /*overload*/ {
		super(ErrorCode, Message, ForwardedOnly);
	}

	public EElDCStateStorageError(String sMessage)
	  /*overload*/ {
		super(sMessage);
	}

	/**
	 * The cause goes to the base constructor instead of being stored here, so any chaining comes
	 * from EObnoRixError.
	 */
	public EElDCStateStorageError(String sMessage, /*const*/Throwable cause)
		/*overload*/ {
			super(sMessage, cause);
	}

	public EElDCStateStorageError(String sMessage, /*const*/Object[] Args/* array of const*/)
	  /*overload*/ {
		super(sMessage, Args);
	}

	public EElDCStateStorageError(/*const*/Throwable cause)
		/*overload*/ {
			super(cause);
	}

	/**
	 * Called only from the static block; it must stay static and parameterless for the class
	 * initialiser to call it.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}

}

//  EElDCStateStorageError
