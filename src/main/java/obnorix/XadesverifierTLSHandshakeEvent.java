package obnorix;

import java.util.EventObject;

/**
 * Event raised when a TLS handshake begins; setting abort to true stops it.
 */
public class XadesverifierTLSHandshakeEvent extends EventObject {

	/**
	*  Host for which TLS handshake has just completed (IP or NetBIOS).
	*/
	public String host;

	/**
	*  Set to true to abort handshake negotiation. The default is false.
	*/
	public boolean abort;

	/**
	 * abort starts false, so the handshake proceeds by default.
	 */
	XadesverifierTLSHandshakeEvent(Object sender) {
		super(sender);
		host = null;
		abort = false;
	}

}
