package obnorix;

import java.util.EventObject;

/**
 * Reports the setup of a TLS session.
 *
 */
public class AuthenticodeverifierTLSEstablishedEvent extends EventObject {

	/** 
	 * Contains the peer host name as specified by the client during the connection handshake. 
	*/
	public String host;

	/**
	 * Contains the negotiated SSL/TLS version.
	*/
	public String version;

	/**
	 * Contains the ciphersuite negotiated in a text format.
	*/
	public String ciphersuite;

	/**
	 * Contains a unique identifier of the connection.
	*/
	public byte[] connectionId;

	/**
	 * Tells the client to break the connection with the server. Could be necessary if certain security criteria are not satisfied by the established connection.
	 *
	*/
	public boolean abort;

	/**
	 * Created inside the package only; host, version, ciphersuite and connectionId describe the
	 * session, and setting abort drops it.
	 */
	AuthenticodeverifierTLSEstablishedEvent(Object obj) {
		super(obj);
	}
}
