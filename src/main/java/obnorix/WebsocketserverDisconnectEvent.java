/*
 * Event object carrying only a connectionID, which defaults to 0.
 */
package obnorix;

import java.util.EventObject;

public class WebsocketserverDisconnectEvent extends EventObject {
	public long connectionID = 0;

	WebsocketserverDisconnectEvent(Object source) {
		super(source);
	}
}
