/*
 * Holds shared OTP constants: three numeric algorithm identifiers, error and status message
 * strings, and a table of supported time-based algorithms. The static initializer fills the table
 * when the class is initialized, before any other code can read it.
 */
package obnorix.PKI;

import org.freepascal.rtl.system;

public final class SBOTPCommon
{
    /**
     * The two specific identifiers are the base plus 1 and the base plus 2, which gives 30465 and
     * 30466.
     */
    public static final short SB_ALGORITHM_OTP_BASE = 30464;
    public static final short SB_ALGORITHM_OTP_HMAC_BASED = 30465;
    public static final short SB_ALGORITHM_OTP_TIME_BASED = 30466;
    public static final String SB_OTP_EMPTY_USER_STORAGE = "User storage is empty";
    public static final String SB_OTP_ERROR_COUNTER_INCORRECT = "Counter value is incorrect";
    public static final String SB_OTP_ERROR_DATA_EMPTY = "Hashed data is empty";
    public static final String SB_OTP_ERROR_DATA_TOO_LONG = "Hashed data is too long";
    public static final String SB_OTP_ERROR_KEY_EMPTY = "Key secret is not set";
    public static final String SB_OTP_ERROR_NOT_SUPPORTED_ALGORITHM = "Algorithm is not supported";
    public static final String SB_OTP_ERROR_NO_PASSWORD_LENGTH = "Password length is not set";
    public static final String SB_OTP_INVALID_TYPE_CAST = "Invalid type cast";
    public static final String SB_OTP_NO_FIND_USER = "User is not found in storage";
    public static final String SB_OTP_NO_USER_STORAGE = "User storage is not set";
    /**
     * Holds three entries set by the static block below. The field is public and not final, so
     * other code can replace or change it.
     */
    public static int [] SB_TOTP_SUPPORTED_ALGORITHMS;

	static
	{

		SB_TOTP_SUPPORTED_ALGORITHMS = new int[3];

		// Reads three 32-bit integers from the encoded string into the array, starting at index 0.
		system.fpc_tcon_longint_array_from_string("\0\u7301\0\u7303\0\u7305", SB_TOTP_SUPPORTED_ALGORITHMS, 0, 3);

	}
}
