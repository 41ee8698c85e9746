package obnorix;

import java.util.EventObject;

@SuppressWarnings("unchecked")
public class WebdavclientTLSCertNeededEvent extends EventObject {

	/**
	 * The name of the server that has requested the certificate.
	 */

	public String host;


	/**
	 * CA hint supplied by the server.
	 */

	public String CANames;


	/**
	 * host and CANames both start null until the server's request fills them in.
	 */
	WebdavclientTLSCertNeededEvent(Object source) {
		super(source);

		host = null;
		CANames = null;
	}
}
