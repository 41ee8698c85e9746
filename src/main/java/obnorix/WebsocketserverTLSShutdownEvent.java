/*
 * Event object holding just a connectionID, which starts at 0.
 */
package obnorix;

import java.util.EventObject;

public class WebsocketserverTLSShutdownEvent extends EventObject {
	public long connectionID = 0;

	WebsocketserverTLSShutdownEvent(Object source) {
		super(source);
	}
}
