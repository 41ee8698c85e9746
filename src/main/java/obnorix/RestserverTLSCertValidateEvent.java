package obnorix;

import java.util.EventObject;

/**
 * Lets the handler accept or reject a client certificate on a server connection.
 */
public class RestserverTLSCertValidateEvent extends EventObject {
    RestserverTLSCertValidateEvent(Object s) {
        super(s);
    }

	/**
         *  The unique identifier of the client connection. 
         *
	 */
	public long connectionID = 0l;
	/**
         *  This parameter governs the component's further actions. 
         *
         * Use this parameter to signal to the component that the certificate can be accepted, or
         * that a fatal certificate validation error has occurred.
	 */
	public boolean accept = false;
}
