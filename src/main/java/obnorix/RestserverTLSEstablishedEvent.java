package obnorix;

import java.util.EventObject;

/**
 * Raised when TLS has been set up on the connection with this ID.
 */
public class RestserverTLSEstablishedEvent extends EventObject {
    RestserverTLSEstablishedEvent(Object s) {
        super(s);
    }

	/**
         *  The identifier of the TLS connection. 
         *
	 */
	public long connectionID = 0l;
}
