package obnorix;

import java.util.EventObject;

/**
 * Raised during a server TLS handshake and carries the SNI name sent by the client.
 */
public class RestserverTLSHandshakeEvent extends EventObject {
    RestserverTLSHandshakeEvent(Object s) {
        super(s);
    }

	/**
         *  The ID of a TLS connection. 
         *
	 */
	public long connectionID = 0l;
	/**
         *  The server name provided by the client. 
         *
	 */
	public String serverName = null;
	/**
         *  If this parameter is set to True, the SSL/TLS handshake will be interrupted immediately. 
         *
	 */
	public boolean abort = false;
}
