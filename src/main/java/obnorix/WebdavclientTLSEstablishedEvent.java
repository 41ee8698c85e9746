package obnorix;

import java.util.EventObject;

@SuppressWarnings("unchecked")
public class WebdavclientTLSEstablishedEvent extends EventObject {

	/**
	 * Server host name.
	 */

	public String host;


	/**
	 * Version of the TLS protocol that is used in the current connection.
	 */

	public String version;


	/**
	 * Ciphersuite.
	 */

	public String ciphersuite;


	/**
	 * Identifier of this connection.
	 */

	public byte[] connectionId;


	/**
	 * Set this parameter to True to abort the authentication and close the connection.
	 */

	public boolean abort;


	/**
	 * Text fields and connectionId start null; abort starts false, so the connection is kept
	 * unless a handler sets it.
	 */
	WebdavclientTLSEstablishedEvent(Object source) {
		super(source);

		host = null;
		version = null;
		ciphersuite = null;
		connectionId = null;
		abort = false;
	}
}
