package obnorix;

import java.util.EventObject;

@SuppressWarnings("unchecked")
public class WebdavclientTLSPSKEvent extends EventObject {

	/**
	 * The name of the server.
	 */

	public String host;


	/**
	 * Specifies the PSK identity hint sent by the server.
	 */

	public String hint;


	/**
	 * host and hint both start null until the server's PSK request fills them in.
	 */
	WebdavclientTLSPSKEvent(Object source) {
		super(source);

		host = null;
		hint = null;
	}
}
