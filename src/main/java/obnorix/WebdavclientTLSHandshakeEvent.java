package obnorix;

import java.util.EventObject;

@SuppressWarnings("unchecked")
public class WebdavclientTLSHandshakeEvent extends EventObject {

	/**
	 * Server host name.
	 */

	public String host;


	/**
	 * Set this parameter to True to abort the authentication and close the connection.
	 */

	public boolean abort;


	/**
	 * abort starts false; a handler must set it to true to close the connection.
	 */
	WebdavclientTLSHandshakeEvent(Object source) {
		super(source);

		host = null;
		abort = false;
	}
}
