/*
 * Message strings for CMS signing errors. SSigningFailedInt contains a {0} placeholder, which
 * formatting fills with the numeric error code.
 */
package obnorix.DC;

/**
* Package-level constants for CMS signing.
*/
public final class SBDCCMS
{
	static final String SOriginatorCertificateNotFound = "Originator's certificate was not found";
	static final String SInvalidSignature = "Invalid signature";
	static final String SUnsupportedSignatureForm = "Unsupported signature form";
	static final String SNoSigningCertificate = "No signing certificate";
	static final String SOriginatorCertificateValidationFailed = "Failed to validate the originator's certificate";
	static final String SFailedToAcquireTSPClient = "Failed to acquire a TSP client object";
	static final String SSigningFailedInt = "Signing failed (error code: {0})";
}
