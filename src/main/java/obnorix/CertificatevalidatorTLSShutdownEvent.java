/*
 * Event object carrying only a host name, null until assigned.
 */
package obnorix;

import java.util.EventObject;

public class CertificatevalidatorTLSShutdownEvent extends EventObject {

	public String host = null;

	CertificatevalidatorTLSShutdownEvent(Object source) { 
		super(source);
	}
}
