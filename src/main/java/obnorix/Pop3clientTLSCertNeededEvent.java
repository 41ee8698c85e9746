package obnorix;

import java.util.EventObject;

/**
 * Fires when the server requests the client to send a certificate.
 */
public class Pop3clientTLSCertNeededEvent extends EventObject
{

	/**
	 * Host with which the connection is being established.
	 */
	public String host = null;

	/**
	 * A semicolon-separated list of possible distinguished names of certificate authorities allowed by the server.
	 */
	public String CANames = null;

	/**
	 * Package-private constructor. CANames is a single string, so a handler splits it on
	 * semicolons itself.
	 */
	Pop3clientTLSCertNeededEvent(Object source) {
		super(source);
	}
}
