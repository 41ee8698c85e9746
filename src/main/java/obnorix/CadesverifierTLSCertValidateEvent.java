/*
 * Cadesverifier TLS event holding server host and IP strings plus an accept flag that starts
 * false.
 */
package obnorix;

import java.util.EventObject;

public class CadesverifierTLSCertValidateEvent extends EventObject {
	public String serverHost = null;
	public String serverIP = null;
	public boolean accept = false;

	CadesverifierTLSCertValidateEvent(Object source) {
		super(source);
	}
}
