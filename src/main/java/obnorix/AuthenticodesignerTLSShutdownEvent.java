package obnorix;

import java.util.EventObject;

/**
 * The component fires this event to report breaking an SSL/TLS connection with a peer specified in the Host parameter.
 *
 */
public class AuthenticodesignerTLSShutdownEvent extends EventObject {

	/** 
	 * Contains the peer host name as specified by the client during the connection handshake. 
	 *
	*/
	public String host;

	/**
	 * Created inside the package only; it only reports which host the connection was closed with.
	 */
	AuthenticodesignerTLSShutdownEvent(Object obj) {
		super(obj);
	}
}
