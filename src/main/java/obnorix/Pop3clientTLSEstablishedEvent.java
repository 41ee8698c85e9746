package obnorix;

import java.util.EventObject;

/**
 * Fires when a TLS connection is established.
 */
public class Pop3clientTLSEstablishedEvent extends EventObject
{

	/**
	 * Host with which the TLS connection was established.
	 */
	public String host = null;

	/**
	 * Chosen TLS layer version
	 */
	public String version = null;

	/**
	 * Cryptographic suite of the established connection.
	 */
	public String ciphersuite = null;

	/**
	 * The identifier of the connection that can be used to join the TLS session.
	 */
	public byte[] connectionId = null;

	/**
	 * Set this parameter to True to abort the TLS handshake.
	 */
	public boolean abort = false;

	/**
	 * Package-private constructor. The connectionId field is a raw array, so a handler that keeps
	 * it after the event holds a shared reference.
	 */
	Pop3clientTLSEstablishedEvent(Object source) {
		super(source);
	}
}
