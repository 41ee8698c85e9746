/*
 * Names the host of a TLS handshake and carries an abort flag, initially false.
 */
package obnorix;

import java.util.EventObject;

public class OfficeverifierTLSHandshakeEvent extends EventObject {
	public String	host;
	public boolean	abort;

	OfficeverifierTLSHandshakeEvent(Object source) {
		super(source);
		host = null;
		abort = false;
	}
}
