/*
 * Sizes, a version, an algorithm setting and error messages for DC security operations. The
 * numeric fields are static but not final, so any code in the package can change them at run time.
 */
package obnorix.DC;

/**
* Package-level constants for security operations.
*/
public final class SBDCSec
{
	static int SB_DC_MDC_KEY_LEN = 32;
	static int SB_DC_MDC_SALT_LEN = 16;
	static int SB_DC_MDC_MAG_DIGEST_LEN = 32;
	static int SB_DC_MDC_MAC_ALGORITHM = 29443;
	static short SB_DC_MDC_VER = 2;

	static final String SNoSigningCertificateFound = "No signing certificate found";
	static final String SUnknownSignatureType = "Unknown or unsupported signature type";
	static final String SEmptyKeyIDNotAllowed = "Empty PSK KeyID is not allowed";
}
