/*
 * Names the host whose TLS connection is shutting down; starts null.
 */
package obnorix;

import java.util.EventObject;

public class OfficeverifierTLSShutdownEvent extends EventObject {
	public String host;

	OfficeverifierTLSShutdownEvent(Object source) {
		super(source);
		host = null;
	}
}
