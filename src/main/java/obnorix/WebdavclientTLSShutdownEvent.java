/*
 * Carries only the server host name to listeners when TLS shuts down.
 */
package obnorix;

import java.util.EventObject;

@SuppressWarnings("unchecked")
public class WebdavclientTLSShutdownEvent extends EventObject {

	/**
	 * Server host name.
	 */

	public String host;


	WebdavclientTLSShutdownEvent(Object source) {
		super(source);

		host = null;
	}
}
