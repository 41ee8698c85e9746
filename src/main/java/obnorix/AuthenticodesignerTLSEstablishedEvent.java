package obnorix;

import java.util.EventObject;

/**
 * Reports the setup of a TLS session.
 *
 */
public class AuthenticodesignerTLSEstablishedEvent extends EventObject {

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
	 * Tells the client to break the connection with the server. It may be necessary if the established connection doesn't satisfy some security criteria.
	 *
	*/
	public boolean abort;

	/**
	 * Created inside the package only; host, version, ciphersuite and connectionId describe the
	 * new session, and setting abort drops it.
	 */
	AuthenticodesignerTLSEstablishedEvent(Object obj) {
		super(obj);
	}
}
