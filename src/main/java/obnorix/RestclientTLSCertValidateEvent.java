package obnorix;

import java.util.EventObject;

/**
 * Lets the handler accept or reject the server certificate during the TLS handshake.
 */
public class RestclientTLSCertValidateEvent extends EventObject {
    RestclientTLSCertValidateEvent(Object s) {
        super(s);
    }

	/**
         *  Contains the resolved server hostname. 
         *
	 */
	public String serverHost = null;
	/**
         *  Contains the corresponding server IP address. 
         *
	 */
	public String serverIP = null;
	/**
         *  This parameter governs the component's further actions. 
         *
         * Use this parameter to signal to the component that the certificate can be accepted, or
         * that a fatal certificate validation error has occurred.
	 */
	public boolean accept = false;
}
