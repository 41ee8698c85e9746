/*
 * Cadesverifier TLS handshake event with host and abort fields, null and false by default.
 */
package obnorix;

import java.util.EventObject;

public class CadesverifierTLSHandshakeEvent extends EventObject {
	public String host = null;
	public boolean abort = false;

	CadesverifierTLSHandshakeEvent(Object source) {
		super(source);
	}
}
