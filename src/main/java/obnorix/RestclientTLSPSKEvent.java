package obnorix;

import java.util.EventObject;

/**
 * Asks the handler for pre-shared key credentials for a TLS connection.
 */
public class RestclientTLSPSKEvent extends EventObject {
    RestclientTLSPSKEvent(Object s) {
        super(s);
    }

	/**
         *  The hostname of the remote peer that requested the PSK credential.  
         *
	 */
	public String host = null;
	/**
         *  A hint provided by the server that may assist with PSK ID selection. 
         *
	 */
	public String hint = null;
}
