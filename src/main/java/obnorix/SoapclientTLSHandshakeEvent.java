package obnorix;

import java.util.EventObject;

/**
 * <p>The event is fired at handshake stage. It provides an
 * opportunity to fine-tune various TLS client parameters, such
 * as allowed protocol versions and cipher suites.
 * <p>
 * To cancel TLS handshake and abort the connection, set Abort to True.</p>
 */
public class SoapclientTLSHandshakeEvent extends EventObject {
	/**
	 * Package-private constructor; abort starts false, and setting it to true closes the
	 * connection before the handshake finishes.
	 */
	SoapclientTLSHandshakeEvent(Object source) {
		super(source);
	}

	/**
	 *<i>The host name to connect to.</i>
	 */
	public String host = null;
	/**
	 * <i>Set to True to immediately close the connection.</i>
	 */
	public boolean abort = false;
}
