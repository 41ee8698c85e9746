package obnorix;

import java.util.EventObject;

/**
 * Raised when the server asks the REST client for a TLS client certificate.
 */
public class RestclientTLSCertNeededEvent extends EventObject {
    RestclientTLSCertNeededEvent(Object s) {
        super(s);
    }

	/**
         *  Contains the remote host address. 
         *
         * You can use this value to choose a different certificate based on the destination.
	 */
	public String host = null;
	/**
         *  The list of certificate authority names acceptable to the server. 
         *
         * You can use this information to pick a certificate to use.
	 */
	public String CANames = null;
}
