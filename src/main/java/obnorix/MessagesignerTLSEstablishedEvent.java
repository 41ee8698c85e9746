package obnorix;

import java.util.EventObject;

/**
 * Only abort is read back; the other fields describe the connection already made.
 */
public class MessagesignerTLSEstablishedEvent extends EventObject {

	/**
	 * The name of the host being connected to.
	 */
	public String host = null;

	/**
	 * Negotiated TLS version.
	 */
	public String version = null;

	/**
	 * Negotiated cipher suite.
	 */
	public String ciphersuite = null;

	/**
	 * Identifier of the connection.
	 */
	public byte[] connectionId = null;

	/**
	 * Set to True to drop the connection, or leave unchanged to go on.
	 */
	public boolean abort = false;


	/**
	 * Package-private; created only by fireTLSEstablished.
	 */
	MessagesignerTLSEstablishedEvent(Object source) {
		super(source);
	}

}
