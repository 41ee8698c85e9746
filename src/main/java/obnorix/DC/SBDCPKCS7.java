/*
 * Message strings for PKCS#7 signing errors; SSigningFailedInt has one {0} placeholder for the
 * error code.
 */
package obnorix.DC;

/**
* Package-level constants for PKCS#7 signing.
*/
public final class SBDCPKCS7
{
	static final String SNoSigningCertificate = "No signing certificate";
	static final String SFailedToAcquireTSPClient = "Failed to acquire a TSP client object";
	static final String SSigningFailedInt = "Signing failed (error code: {0})";
}
