package obnorix.DC;

/**
* Package-level constants for PKI signing.
*/
public final class SBDCPKI
{
	/**
	 * Message used when no signing certificate is available.
	 */
	static final String SNoSigningCertificate = "No signing certificate";
}
