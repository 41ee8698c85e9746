package obnorix;

import java.util.EventObject;

/**
 * Fires when the client needs to validate the certificate received from the server.
 */
public class Pop3clientTLSCertValidateEvent extends EventObject
{

	/**
	 * The server host name.
	 */
	public String serverHost = null;

	/**
	 * The IP address of the server.
	 */
	public String serverIP = null;

	/**
	 * Indicates if TLS infrastructure should accept the certificate used by the server.
	 */
	public boolean accept = false;

	/**
	 * Package-private constructor. The accept field starts false, so the certificate stays
	 * rejected unless a handler sets accept to true.
	 */
	Pop3clientTLSCertValidateEvent(Object source) {
		super(source);
	}
}
