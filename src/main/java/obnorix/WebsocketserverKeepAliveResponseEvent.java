/*
 * Event object whose sole field is a connectionID defaulting to 0.
 */
package obnorix;

import java.util.EventObject;

public class WebsocketserverKeepAliveResponseEvent extends EventObject {
	public long connectionID = 0;

	WebsocketserverKeepAliveResponseEvent(Object source) {
		super(source);
	}
}
