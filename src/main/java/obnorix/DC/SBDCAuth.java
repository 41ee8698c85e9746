/*
 * Holds the nonce length, the authentication error codes and their message strings for the DC
 * authentication code.
 */
package obnorix.DC;

/**
* Package-level constants for authentication.
*/
public final class SBDCAuth
{
	public static final byte SB_DC_AUTH_NONCE_LENGTH = (byte)8;

	/* Error codes */

	// Group: Authority

	public static final short SB_AUTH_ERROR = 0x1100;
	/**
	 * Codes count up from the group base 0x1100: for example, cancelled-by-user is 0x1100 + 5 =
	 * 0x1105. Each code from 0x1102 to 0x1106 pairs with one message below, in the same order.
	 */
	public static final short SB_AUTH_ERROR_UNSUPPORTED_OPERATION = 0x1101;
	public static final short SB_AUTH_ERROR_TOKEN_READONLY = 0x1102;
	public static final short SB_AUTH_ERROR_OBJECT_NOT_INITIALIZED = 0x1103;
	public static final short SB_AUTH_ERROR_BAD_ASYNC_STATE = 0x1104;
	public static final short SB_AUTH_ERROR_CANCELLED_BY_USER = 0x1105;
	public static final short SB_AUTH_ERROR_INVALID_AUTH_TOKEN = 0x1106;

	static final String STokenReadOnly = "The token is read-only";
	static final String SObjectNotInitialized = "Object is not initialized";
	static final String SBadAsyncState = "Bad async state";
	static final String SCancelledByUser = "Cancelled by user";
	static final String SInvalidAuthToken = "Invalid auth token";
}
