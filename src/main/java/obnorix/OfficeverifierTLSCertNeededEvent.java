/*
 * Holds the host and CA names for a TLS certificate request, both initially null.
 */
package obnorix;

import java.util.EventObject;

public class OfficeverifierTLSCertNeededEvent extends EventObject {
	public String host;
	public String CANames;

	OfficeverifierTLSCertNeededEvent(Object source) {
		super(source);
		host = null;
		CANames = null;
	}
}
