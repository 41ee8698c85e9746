/*
 * Event object with remoteAddress and remotePort plus an accept flag that starts false.
 */
package obnorix;

import java.util.EventObject;

public class WebsocketserverAcceptEvent extends EventObject {
	public String remoteAddress = null;
	public int remotePort = 0;
	public boolean accept = false;

	WebsocketserverAcceptEvent(Object source) {
		super(source);
	}
}
