/*
 * Cadesverifier TLS event with host and CANames strings, null by default.
 */
package obnorix;

import java.util.EventObject;

public class CadesverifierTLSCertNeededEvent extends EventObject {
	public String host = null;
	public String CANames = null;

	CadesverifierTLSCertNeededEvent(Object source) {
		super(source);
	}
}
