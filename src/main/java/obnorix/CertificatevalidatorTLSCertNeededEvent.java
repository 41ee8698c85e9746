/*
 * Event object carrying a host and a CANames string, both null until assigned.
 */
package obnorix;

import java.util.EventObject;

public class CertificatevalidatorTLSCertNeededEvent extends EventObject {

	public String host = null;
	public String CANames = null;

	CertificatevalidatorTLSCertNeededEvent(Object source) { 
		super(source);
	}
}
