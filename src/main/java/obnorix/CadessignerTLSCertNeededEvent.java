/*
 * Cadessigner TLS event carrying host and CANames strings, null until set.
 */
package obnorix;

import java.util.EventObject;

public class CadessignerTLSCertNeededEvent extends EventObject {
	public String host = null;
	public String CANames = null;

	CadessignerTLSCertNeededEvent(Object source) {
		super(source);
	}
}
