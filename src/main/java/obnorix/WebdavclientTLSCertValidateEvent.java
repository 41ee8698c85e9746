package obnorix;

import java.util.EventObject;

@SuppressWarnings("unchecked")
public class WebdavclientTLSCertValidateEvent extends EventObject {

	/**
	 * The DNS host name of the server.
	 */

	public String serverHost;


	/**
	 * The IP address of the server.
	 */

	public String serverIP;


	/**
	 * Determines whether the certificate is accepted by the user.
	 */

	public boolean accept;


	/**
	 * accept starts false, so the certificate counts as rejected unless a handler sets it to true.
	 */
	WebdavclientTLSCertValidateEvent(Object source) {
		super(source);

		serverHost = null;
		serverIP = null;
		accept = false;
	}
}
