package obnorix;

import java.util.EventObject;

/**
 * Event raised when a TLS connection closes; host names the closed peer.
 */
public class XadesverifierTLSShutdownEvent extends EventObject {

	/**
	*  Closed host (IP or NetBIOS).
	*/
	public String host;

	XadesverifierTLSShutdownEvent(Object sender) {
		super(sender);
		host = null;
	}

}
