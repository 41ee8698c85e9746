package obnorix;

import java.util.EventObject;

/**
 * <p>The event signals that the client just received a PSK identity hint from the
 * server. The hint is contained in the Hint parameter; it does not have a
 * fixed structure.</p>
 */
public class SoapclientTLSPSKEvent extends EventObject {
	/**
	 * Package-private constructor; hint is an empty string when the server sends none, so test for
	 * emptiness, not null.
	 */
	SoapclientTLSPSKEvent(Object source) {
		super(source);
	}

	/**
	 *<i>The host name to connect to.</i>
	 */
	public String host = null;
	/**
	 *<i>PSK identity hint received from the server.
	 * Contains empty string if the server didn't send
	 * the identity hint.</i>
	 */
	public String hint = null;
}
