package obnorix;

import java.util.EventObject;

/**
 * Fires when a TLS handshake with the server is successfully completed.
 */
public class Pop3clientTLSHandshakeEvent extends EventObject
{

	/**
	 * The server host name.
	 */
	public String host = null;

	/**
	 * Set this parameter to True to abort TLS handshake.
	 */
	public boolean abort = false;

	/**
	 * Package-private constructor. The abort field starts false, so the handshake continues unless
	 * a handler sets it.
	 */
	Pop3clientTLSHandshakeEvent(Object source) {
		super(source);
	}
}
