/*
 * Defines the OAuth2 client exception type as a direct subtype of EObnoRixError, so a catch of
 * EObnoRixError still receives it even though HTTPS client handlers do not. It adds no fields or
 * methods; its only behavior comes from the parent constructors it calls, and its static
 * initializer calls an empty helper.
 */
package obnorix.HTTPClient;

import obnorix.Base.EObnoRixError;

/**
 * Derives from EObnoRixError rather than the HTTPS error, so handlers for
 * EElHTTPSClientError do not catch OAuth2 client failures.
 */
public class EElSimpleOAuth2ClientError extends EObnoRixError {
	/**
	 * All constructors forward unchanged to EObnoRixError.
	 */
	public EElSimpleOAuth2ClientError(String Msg)  {
		// Msg is passed as is; any processing of its text happens in EObnoRixError.
		super(Msg);
	}

	public EElSimpleOAuth2ClientError(String Msg, Object[] args)  {
		super(Msg, args);
	}

	public EElSimpleOAuth2ClientError() {
		super();
	}

	/**
	 * A literal null as the second argument fits both this and (String, Object[]), so the call is
	 * ambiguous and needs a cast.
	 */
	public EElSimpleOAuth2ClientError(String message, Throwable cause) {
		super(message, cause);
	}

	public EElSimpleOAuth2ClientError(Throwable cause) {
		super(cause);
	}

	/**
	 * errorCode and subCode are handed over as ints with no range check here.
	 */
	public EElSimpleOAuth2ClientError(int errorCode, int subCode, String message) {
		super(errorCode, subCode, message);
	}

	public EElSimpleOAuth2ClientError(int errorCode, int subCode, String message, int param1) {
		super(errorCode, subCode, message, param1);
	}

	public EElSimpleOAuth2ClientError(int errorCode, int subCode, String message, int param1, int param2) {
		super(errorCode, subCode, message, param1, param2);
	}

	public EElSimpleOAuth2ClientError(int errorCode, int subCode, String message, int param1, String param2) {
		super(errorCode, subCode, message, param1, param2);
	}

	public EElSimpleOAuth2ClientError(int errorCode, int subCode, String message, String param1) {
		super(errorCode, subCode, message, param1);
	}

	public EElSimpleOAuth2ClientError(int errorCode, int subCode, String message, String param1, String param2) {
		super(errorCode, subCode, message, param1, param2);
	}

	/**
	 * A literal null info also fits (int, String, Exception); cast it to String to select this
	 * overload.
	 */
	public EElSimpleOAuth2ClientError(int errorCode, String message, String info) {
		super(errorCode, message, info);
	}

	public EElSimpleOAuth2ClientError(int errorCode, String info) {
		super(errorCode, info);
	}

	public EElSimpleOAuth2ClientError(int errorCode, String message, String info, int helpContext) {
		super(errorCode, message, info, helpContext);
	}

	public EElSimpleOAuth2ClientError(int errorCode, String message, String info, int helpContext, int runtimeErrorCode) {
		super(errorCode, message, info, helpContext, runtimeErrorCode);
	}

	public EElSimpleOAuth2ClientError(int errorCode, String message, int helpContext) {
		super(errorCode, message, helpContext);
	}

	public EElSimpleOAuth2ClientError(int errorCode, String message, int helpContext, int runtimeErrorCode) {
		super(errorCode, message, helpContext, runtimeErrorCode);
	}

	public EElSimpleOAuth2ClientError(int errorCode, String message, int param1, int param2, int param3) {
		super(errorCode, message, param1, param2, param3);
	}

	public EElSimpleOAuth2ClientError(int errorCode, String message, int param1, int param2, int param3, int param4) {
		super(errorCode, message, param1, param2, param3, param4);
	}

	public EElSimpleOAuth2ClientError(int errorCode, String message, int param1, String param2) {
		super(errorCode, message, param1, param2);
	}

	public EElSimpleOAuth2ClientError(int errorCode, String message, String info, String hint) {
		super(errorCode, message, info, hint);
	}

	public EElSimpleOAuth2ClientError(int errorCode, String message, Exception innerException) {
		super(errorCode, message, innerException);
	}

	/**
	 * The boolean flag is forwarded untouched; whatever it changes about the handling of info
	 * happens in EObnoRixError.
	 */
	public EElSimpleOAuth2ClientError(int errorCode, String info, boolean isFormat) {
		super(errorCode, info, isFormat);
	}

	static {
		// Runs once when the class is first initialized; since fpc_init_typed_consts_helper has an
		// empty body, nothing is set up here.
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {

	}
}
