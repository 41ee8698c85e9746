/*
 * Event object with connectionID, remoteAddress and remotePort, defaulting to 0, null and 0.
 */
package obnorix;

import java.util.EventObject;

public class WebsocketserverConnectEvent extends EventObject {
	public long connectionID = 0;
	public String remoteAddress = null;
	public int remotePort = 0;

	WebsocketserverConnectEvent(Object source) {
		super(source);
	}
}
