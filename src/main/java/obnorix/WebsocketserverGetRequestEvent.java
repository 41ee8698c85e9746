/*
 * Event object with connectionID and URI plus a handled flag that starts false.
 */
package obnorix;

import java.util.EventObject;

public class WebsocketserverGetRequestEvent extends EventObject {
	public long connectionID = 0;
	public String URI = null;
	public boolean handled = false;

	WebsocketserverGetRequestEvent(Object source) {
		super(source);
	}
}
