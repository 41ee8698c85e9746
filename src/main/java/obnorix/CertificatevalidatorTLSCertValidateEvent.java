/*
 * Event object with the server's host and IP plus an accept flag that starts false for a handler
 * to change.
 */
package obnorix;

import java.util.EventObject;

public class CertificatevalidatorTLSCertValidateEvent extends EventObject {

	public String serverHost = null;
	public String serverIP = null;
	public boolean accept = false;

	CertificatevalidatorTLSCertValidateEvent(Object source) { 
		super(source);
	}
}
