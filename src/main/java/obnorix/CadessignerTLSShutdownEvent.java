/*
 * Cadessigner TLS shutdown event carrying only a host, null by default.
 */
package obnorix;

import java.util.EventObject;

public class CadessignerTLSShutdownEvent extends EventObject {
	public String host = null;

	CadessignerTLSShutdownEvent(Object source) {
		super(source);
	}
}
