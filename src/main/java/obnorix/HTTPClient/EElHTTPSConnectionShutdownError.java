/*
 * Defines a subtype of EElHTTPSClientError with no fields or behavior of its own; every
 * constructor forwards unchanged to the parent's matching constructor. A handler for
 * EElHTTPSClientError therefore also catches it, while a handler for this type lets other client
 * errors pass. Its meaning lies only in its type, which callers can test with instanceof or a
 * dedicated catch.
 */
package obnorix.HTTPClient;

public class EElHTTPSConnectionShutdownError extends EElHTTPSClientError {
	public EElHTTPSConnectionShutdownError(String Msg)  {
		super(Msg);
	}

	public EElHTTPSConnectionShutdownError(String Msg, Object[] args)  {
		super(Msg, args);
	}

	public EElHTTPSConnectionShutdownError() {
		super();
	}

	/**
	 * A literal null for cause matches this and the (String, Object[]) overload equally, so such a
	 * call does not compile without a cast.
	 */
	public EElHTTPSConnectionShutdownError(String message, Throwable cause) {
		super(message, cause);
	}

	public EElHTTPSConnectionShutdownError(Throwable cause) {
		super(cause);
	}

	public EElHTTPSConnectionShutdownError(int errorCode, int subCode, String message) {
		super(errorCode, subCode, message);
	}

	public EElHTTPSConnectionShutdownError(int errorCode, int subCode, String message, int param1) {
		super(errorCode, subCode, message, param1);
	}

	public EElHTTPSConnectionShutdownError(int errorCode, int subCode, String message, int param1, int param2) {
		super(errorCode, subCode, message, param1, param2);
	}

	public EElHTTPSConnectionShutdownError(int errorCode, int subCode, String message, int param1, String param2) {
		super(errorCode, subCode, message, param1, param2);
	}

	public EElHTTPSConnectionShutdownError(int errorCode, int subCode, String message, String param1) {
		super(errorCode, subCode, message, param1);
	}

	public EElHTTPSConnectionShutdownError(int errorCode, int subCode, String message, String param1, String param2) {
		super(errorCode, subCode, message, param1, param2);
	}

	/**
	 * With a literal null as info, this and the (int, String, Exception) overload both apply,
	 * which makes the call ambiguous; cast null to the intended type.
	 */
	public EElHTTPSConnectionShutdownError(int errorCode, String message, String info) {
		super(errorCode, message, info);
	}

	public EElHTTPSConnectionShutdownError(int errorCode, String info) {
		super(errorCode, info);
	}

	public EElHTTPSConnectionShutdownError(int errorCode, String message, String info, int helpContext) {
		super(errorCode, message, info, helpContext);
	}

	public EElHTTPSConnectionShutdownError(int errorCode, String message, String info, int helpContext, int runtimeErrorCode) {
		super(errorCode, message, info, helpContext, runtimeErrorCode);
	}

	public EElHTTPSConnectionShutdownError(int errorCode, String message, int helpContext) {
		super(errorCode, message, helpContext);
	}

	public EElHTTPSConnectionShutdownError(int errorCode, String message, int helpContext, int runtimeErrorCode) {
		super(errorCode, message, helpContext, runtimeErrorCode);
	}

	public EElHTTPSConnectionShutdownError(int errorCode, String message, int param1, int param2, int param3) {
		super(errorCode, message, param1, param2, param3);
	}

	public EElHTTPSConnectionShutdownError(int errorCode, String message, int param1, int param2, int param3, int param4) {
		super(errorCode, message, param1, param2, param3, param4);
	}

	public EElHTTPSConnectionShutdownError(int errorCode, String message, int param1, String param2) {
		super(errorCode, message, param1, param2);
	}

	/**
	 * Overloads are chosen at compile time by parameter types, so (int, String, String, String)
	 * and (int, String, String, int) differ only in whether the fourth argument is a String or an
	 * int.
	 */
	public EElHTTPSConnectionShutdownError(int errorCode, String message, String info, String hint) {
		super(errorCode, message, info, hint);
	}

	public EElHTTPSConnectionShutdownError(int errorCode, String message, Exception innerException) {
		super(errorCode, message, innerException);
	}

	public EElHTTPSConnectionShutdownError(int errorCode, String info, boolean isFormat) {
		super(errorCode, info, isFormat);
	}

	static {
		// The static initializer runs once at class initialization and calls an empty helper, so
		// it has no effect.
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {

	}
}
