/*
 * Event object with connectionID, serverName and an abort flag that starts false.
 */
package obnorix;

import java.util.EventObject;

public class WebsocketserverTLSHandshakeEvent extends EventObject {
	public long connectionID = 0;
	public String serverName = null;
	public boolean abort = false;

	WebsocketserverTLSHandshakeEvent(Object source) {
		super(source);
	}
}
