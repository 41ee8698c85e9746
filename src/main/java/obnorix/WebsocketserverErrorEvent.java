/*
 * Event object with connectionID, errorCode and a description string, defaulting to 0, 0 and null.
 */
package obnorix;

import java.util.EventObject;

public class WebsocketserverErrorEvent extends EventObject {
	public long connectionID = 0;
	public int errorCode = 0;
	public String description = null;

	WebsocketserverErrorEvent(Object source) {
		super(source);
	}
}
