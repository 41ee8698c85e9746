package obnorix.DC;

/**
* Package-level constants for the CMS client side.
*/
public final class SBDCCMSClient
{
	/**
	 * Signature type identifier string for PKCS#7. The field is public and not final.
	 */
	public static String SB_DC_SIGTYPE_PKCS7 = "pkcs7";

	static final String SNoSigningCertificateFound = "No signing certificate found";
}
