/*
 * Event object with a host name and an abort flag that starts false.
 */
package obnorix;

import java.util.EventObject;

public class CertificatevalidatorTLSHandshakeEvent extends EventObject {

	public String host = null;
	public boolean abort = false;

	CertificatevalidatorTLSHandshakeEvent(Object source) { 
		super(source);
	}
}
