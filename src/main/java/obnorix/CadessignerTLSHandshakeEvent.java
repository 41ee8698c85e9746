/*
 * Cadessigner TLS handshake event with a host string and an abort flag, null and false by default.
 */
package obnorix;

import java.util.EventObject;

public class CadessignerTLSHandshakeEvent extends EventObject {
	public String host = null;
	public boolean abort = false;

	CadessignerTLSHandshakeEvent(Object source) {
		super(source);
	}
}
