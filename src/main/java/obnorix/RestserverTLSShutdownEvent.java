package obnorix;

import java.util.EventObject;

/**
 * Raised when the TLS session of the connection with this ID shuts down.
 */
public class RestserverTLSShutdownEvent extends EventObject {
    RestserverTLSShutdownEvent(Object s) {
        super(s);
    }

	/**
         *  The identifier of the connection that is shutting down. 
         *
	 */
	public long connectionID = 0l;
}
