/*
 * Event object describing an established connection: host, version, ciphersuite and connection id
 * bytes, plus an abort flag that starts false for handlers to set.
 */
package obnorix;

import java.util.EventObject;

public class CertificatevalidatorTLSEstablishedEvent extends EventObject {

	public String host = null;
	public String version = null;
	public String ciphersuite = null;
	public byte[] connectionId = null;
	public boolean abort = false;

	CertificatevalidatorTLSEstablishedEvent(Object source) { 
		super(source);
	}
}
