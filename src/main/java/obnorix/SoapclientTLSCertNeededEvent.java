package obnorix;

import java.util.EventObject;

/**
 * <p>The event is needed so you can optionally provide a client
 * certificate to be sent to the server. The most usual implementation
 * includes filtering certificates by the list of authority names (obtained
 * as CANames parameter), and selecting any of certificates matching that list.</p>
 */
public class SoapclientTLSCertNeededEvent extends EventObject {
	/**
	 * Package-private constructor; CANames is one semicolon-separated string, so a handler has to
	 * split it before matching certificates against it.
	 */
	SoapclientTLSCertNeededEvent(Object source) {
		super(source);
	}

	/**
	 *<i>The server to authenticate the client with.</i>
	 */
	public String host = null;
	/**
	 *<i>List of authority names, separated with semicolons.</i>
	 */
	public String CANames = null;
}
