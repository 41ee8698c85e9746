package obnorix;

import java.util.EventObject;

/**
 * Raised during the client TLS handshake; the handler may abort it.
 */
public class RestclientTLSHandshakeEvent extends EventObject {
    RestclientTLSHandshakeEvent(Object s) {
        super(s);
    }

	/**
         *  The negotiated hostname. 
         *
	 */
	public String host = null;
	/**
         *  If this parameter is set to True, the SSL/TLS handshake will be interrupted immediately. 
         *
	 */
	public boolean abort = false;
}
