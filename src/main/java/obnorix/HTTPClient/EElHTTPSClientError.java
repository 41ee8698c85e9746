/*
 * Defines the HTTPS client exception type; each constructor passes its arguments unchanged to the
 * matching EElHTTPSError constructor, so message formatting and codes are handled there.
 * EElHTTPSConnectionShutdownError derives from this class, so in one try statement its catch must
 * come before a catch of this class, or the compiler rejects the later clause as already caught.
 */
package obnorix.HTTPClient;

import obnorix.HTTPCommon.EElHTTPSError;

public class EElHTTPSClientError extends EElHTTPSError {
	public EElHTTPSClientError(String Msg)  {
		super(Msg);
	}

	public EElHTTPSClientError(String Msg, Object[] args) {
		super(Msg, args);
	}

	public EElHTTPSClientError() {
		super();
	}

	/**
	 * Passing a literal null as the second argument is ambiguous between this overload and
	 * (String, Object[]) and does not compile; cast it to Throwable or Object[].
	 */
	public EElHTTPSClientError(String message, Throwable cause) {
		super(message, cause);
	}

	public EElHTTPSClientError(Throwable cause) {
		super(cause);
	}

	public EElHTTPSClientError(int errorCode, int subCode, String message) {
		super(errorCode, subCode, message);
	}

	public EElHTTPSClientError(int errorCode, int subCode, String message, int param1) {
		super(errorCode, subCode, message, param1);
	}

	public EElHTTPSClientError(int errorCode, int subCode, String message, int param1, int param2) {
		super(errorCode, subCode, message, param1, param2);
	}

	public EElHTTPSClientError(int errorCode, int subCode, String message, int param1, String param2) {
		super(errorCode, subCode, message, param1, param2);
	}

	public EElHTTPSClientError(int errorCode, int subCode, String message, String param1) {
		super(errorCode, subCode, message, param1);
	}

	public EElHTTPSClientError(int errorCode, int subCode, String message, String param1, String param2) {
		super(errorCode, subCode, message, param1, param2);
	}

	/**
	 * A literal null third argument matches both this overload and (int, String, Exception), so a
	 * cast is needed to pick one.
	 */
	public EElHTTPSClientError(int errorCode, String message, String info) {
		super(errorCode, message, info);
	}

	public EElHTTPSClientError(int errorCode, String info) {
		super(errorCode, info);
	}

	public EElHTTPSClientError(int errorCode, String message, String info, int helpContext) {
		super(errorCode, message, info, helpContext);
	}

	public EElHTTPSClientError(int errorCode, String message, String info, int helpContext, int runtimeErrorCode) {
		super(errorCode, message, info, helpContext, runtimeErrorCode);
	}

	public EElHTTPSClientError(int errorCode, String message, int helpContext) {
		super(errorCode, message, helpContext);
	}

	public EElHTTPSClientError(int errorCode, String message, int helpContext, int runtimeErrorCode) {
		super(errorCode, message, helpContext, runtimeErrorCode);
	}

	public EElHTTPSClientError(int errorCode, String message, int param1, int param2, int param3) {
		super(errorCode, message, param1, param2, param3);
	}

	public EElHTTPSClientError(int errorCode, String message, int param1, int param2, int param3, int param4) {
		super(errorCode, message, param1, param2, param3, param4);
	}

	public EElHTTPSClientError(int errorCode, String message, int param1, String param2) {
		super(errorCode, message, param1, param2);
	}

	public EElHTTPSClientError(int errorCode, String message, String info, String hint) {
		super(errorCode, message, info, hint);
	}

	public EElHTTPSClientError(int errorCode, String message, Exception innerException) {
		super(errorCode, message, innerException);
	}

	public EElHTTPSClientError(int errorCode, String info, boolean isFormat) {
		super(errorCode, info, isFormat);
	}

	static {
		// Runs once when the class is initialized; the helper it calls has an empty body, so
		// loading this class sets up no state.
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {

	}
}
