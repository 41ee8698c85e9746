package obnorix;

import java.util.EventObject;

/**
 * Event raised when the host asks for a client certificate; CANames lists the acceptable CAs in
 * order of preference.
 */
public class XadesverifierTLSCertNeededEvent extends EventObject {

	/**
	*  The name of the host involved.
	*/
	public String host;

	/**
	*  A line with DNs of CAs, in the order of preference.
	*/
	public String CANames;

	/**
	 * Both fields start null.
	 */
	XadesverifierTLSCertNeededEvent(Object sender) {
		super(sender);
		host = null;
		CANames = null;
	}

}
