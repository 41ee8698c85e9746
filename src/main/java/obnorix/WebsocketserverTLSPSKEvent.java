/*
 * Event object with connectionID plus identity, PSK and ciphersuite strings, all null until
 * assigned.
 */
package obnorix;

import java.util.EventObject;

public class WebsocketserverTLSPSKEvent extends EventObject {
	public long connectionID = 0;
	public String identity = null;
	public String PSK = null;
	public String ciphersuite = null;

	WebsocketserverTLSPSKEvent(Object source) {
		super(source);
	}
}
