package obnorix;

import java.util.EventObject;

/**
 * Created inside the package only; the handler sets abort to break the connection during the
 * handshake.
 */
public class AuthenticodeverifierTLSHandshakeEvent extends EventObject {

	/** 
	 * Contains the peer host name as specified by the client during the connection handshake.
	*/
	public String host;

	/**
	 * Tells the component to break the connection. Could be necessary if certain security criteria are not satisfied by the peer.
	 *
	*/
	public boolean abort;

	/**
	 * The constructor argument is the event source.
	 */
	AuthenticodeverifierTLSHandshakeEvent(Object obj) {
		super(obj);
	}
}
