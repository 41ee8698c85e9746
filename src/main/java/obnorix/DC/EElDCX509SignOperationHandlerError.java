/*
 * Gives X509 sign-operation handler failures their own exception type beneath EElDCServerError. A
 * catch of EElDCServerError, the type that checkKeyUsage throws, therefore also receives these
 * errors, while a catch of this class sees only them. Class loading runs the empty static helper
 * once. Each constructor then passes its arguments in the same order to the matching
 * EElDCServerError constructor and adds no state.
 */
package obnorix.DC;

public class EElDCX509SignOperationHandlerError extends EElDCServerError {
	
	static {
		// Runs once at class initialisation; the helper has an empty body, so nothing is prepared
		// here.
		fpc_init_typed_consts_helper();
	}
	
	
	public EElDCX509SignOperationHandlerError()
	  /*overload*/ {
		super();
	}
	
	/**
	 * The overload is chosen by argument types alone, so a call with (int, int, String) lands here
	 * rather than on the (int, String, ...) message forms.
	 */
	public EElDCX509SignOperationHandlerError(int ErrorCode, int Library, String Module)
	  /*overload*/ {
		super(ErrorCode, Library, Module);
	}
	
	public EElDCX509SignOperationHandlerError(int ErrorCode, int Library, String Module, int Err)
	  /*overload*/ {
		super(ErrorCode, Library, Module, Err);
	}
	
	public EElDCX509SignOperationHandlerError(int ErrorCode, int Library, String Module, int Err, int Int)
	  /*overload*/ {
		super(ErrorCode, Library, Module, Err, Int);
	}
	
	public EElDCX509SignOperationHandlerError(int ErrorCode, int Library, String Module, int Err, String Str)
	  /*overload*/ {
		super(ErrorCode, Library, Module, Err, Str);
	}
	
	public EElDCX509SignOperationHandlerError(int ErrorCode, int Library, String Module, String Subsystem)
	  /*overload*/ {
		super(ErrorCode, Library, Module, Subsystem);
	}
	
	public EElDCX509SignOperationHandlerError(int ErrorCode, int Library, String Module, String Subsystem, String Str)
	  /*overload*/ {
		super(ErrorCode, Library, Module, Subsystem, Str);
	}
	
	public EElDCX509SignOperationHandlerError(int ErrorCode, String Message)
	  /*overload*/ {
		super(ErrorCode, Message);
	}
	
	public EElDCX509SignOperationHandlerError(int ErrorCode, String Message, int Library)
	  /*overload*/ {
		super(ErrorCode, Message, Library);
	}
	
	/**
	 * Same arity as the (int, String, int, String) overload; only the int or String type of Module
	 * decides which base constructor runs.
	 */
	public EElDCX509SignOperationHandlerError(int ErrorCode, String Message, int Library, int Module)
	  /*overload*/ {
		super(ErrorCode, Message, Library, Module);
	}
	
	public EElDCX509SignOperationHandlerError(int ErrorCode, String Message, int Library, int Module, int Attr)
	  /*overload*/ {
		super(ErrorCode, Message, Library, Module, Attr);
	}
	
	public EElDCX509SignOperationHandlerError(int ErrorCode, String Message, int Library, int Module, int Attr, int Mech)
	  /*overload*/ {
		super(ErrorCode, Message, Library, Module, Attr, Mech);
	}
	
	public EElDCX509SignOperationHandlerError(int ErrorCode, String Message, int Library, String Module)
	  /*overload*/ {
		super(ErrorCode, Message, Library, Module);
	}
	
	public EElDCX509SignOperationHandlerError(int ErrorCode, String Message, String Module)
	  /*overload*/ {
		super(ErrorCode, Message, Module);
	}
	
	public EElDCX509SignOperationHandlerError(int ErrorCode, String Message, String Module, int Attr)
	  /*overload*/ {
		super(ErrorCode, Message, Module, Attr);
	}
	
	public EElDCX509SignOperationHandlerError(int ErrorCode, String Message, String Module, int Attr, int Mech)
	  /*overload*/ {
		super(ErrorCode, Message, Module, Attr, Mech);
	}
	
	public EElDCX509SignOperationHandlerError(int ErrorCode, String Message, String Module, String OID)
	  /*overload*/ {
		super(ErrorCode, Message, Module, OID);
	}
	
	/**
	 * The trailing boolean is what tells this apart from the (int, String, String) overload; it is
	 * forwarded untouched.
	 */
	public EElDCX509SignOperationHandlerError(int ErrorCode, String Message, boolean ForwardedOnly)
	  /*overload*/ {
		super(ErrorCode, Message, ForwardedOnly);
	}
	
	public EElDCX509SignOperationHandlerError(String sMessage)
	  /*overload*/ {
		super(sMessage);
	}
	
	/**
	 * The cause is passed to the base constructor and not kept here, so any chaining behaviour
	 * lives in EElDCServerError or above.
	 */
	public EElDCX509SignOperationHandlerError(String sMessage, /*const*/Throwable cause)
		/*overload*/ {
			super(sMessage, cause);
	}
	
	/**
	 * Args is forwarded as the same array reference, so the base class decides how it is used with
	 * sMessage.
	 */
	public EElDCX509SignOperationHandlerError(String sMessage, /*const*/Object[] Args/* array of const*/)
	  /*overload*/ {
		super(sMessage, Args);
	}
	
	public EElDCX509SignOperationHandlerError(/*const*/Throwable cause)
		/*overload*/ {
			super(cause);
	}
	
	/**
	 * Only the static block calls this; it must stay static and take no arguments.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}
	
}

//  EElDCX509SignOperationHandlerError
