/*
 * Event raised when a client TLS session shuts down, holding the negotiated hostname.
 */
package obnorix;

import java.util.EventObject;

public class RestclientTLSShutdownEvent extends EventObject {
    RestclientTLSShutdownEvent(Object s) {
        super(s);
    }

	/**
         *  The negotiated hostname. 
         *
	 */
	public String host = null;
}
