package obnorix;

import java.util.EventObject;

/**
 * Fires to report breaking an SSL/TLS connection with a peer specified in the Host parameter.
 *
 */
public class AuthenticodeverifierTLSShutdownEvent extends EventObject {

	/** 
	 * Contains the peer host name as specified by the client during the connection handshake.
	 *
	*/
	public String host;

	/**
	 * Created inside the package only; it only reports the host the connection was closed with.
	 */
	AuthenticodeverifierTLSShutdownEvent(Object obj) {
		super(obj);
	}
}
