package obnorix;

import java.util.EventObject;

/**
 * Created inside the package only; the handler sets abort to break the connection to host during
 * the handshake.
 */
public class AuthenticodesignerTLSHandshakeEvent extends EventObject {

	/** 
	 * Contains the peer host name as specified by the client during the connection handshake.
	*/
	public String host;

	/**
	 * Tells the component to break the connection. It may be necessary if the peer doesn't satisfy some security criteria. 
	 *
	*/
	public boolean abort;

	/**
	 * The constructor argument is the event source.
	 */
	AuthenticodesignerTLSHandshakeEvent(Object obj) {
		super(obj);
	}
}
