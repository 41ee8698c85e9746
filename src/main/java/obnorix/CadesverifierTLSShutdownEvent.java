/*
 * Cadesverifier TLS shutdown event holding only a host, null until set.
 */
package obnorix;

import java.util.EventObject;

public class CadesverifierTLSShutdownEvent extends EventObject {
	public String host = null;

	CadesverifierTLSShutdownEvent(Object source) {
		super(source);
	}
}
