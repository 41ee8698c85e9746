/*
 * Gives the server host and IP for a TLS certificate check, with an accept flag that starts false.
 */
package obnorix;

import java.util.EventObject;

public class OfficeverifierTLSCertValidateEvent extends EventObject {
	public String	serverHost;
	public String	serverIP;
	public boolean	accept;

	OfficeverifierTLSCertValidateEvent(Object source) {
		super(source);
		serverHost = null;
		serverIP = null;
		accept = false;
	}
}
