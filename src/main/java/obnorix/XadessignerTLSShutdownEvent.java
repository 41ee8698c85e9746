package obnorix;

import java.util.EventObject;

/**
 * Event raised when a TLS connection closes; host starts as null and is filled in before listeners
 * see it.
 */
public class XadessignerTLSShutdownEvent extends EventObject {

	/**
	*  Closed host (IP or NetBIOS).
	*/
	public String host;

	XadessignerTLSShutdownEvent(Object sender) {
		super(sender);
		host = null;
	}

}
