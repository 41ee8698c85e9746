/*
 * Event object with connectionID, buffer bytes and a last flag, defaulting to 0, null and false.
 */
package obnorix;

import java.util.EventObject;

public class WebsocketserverBinaryDataEvent extends EventObject {
	public long connectionID = 0;
	public byte[] buffer = null;
	public boolean last = false;

	WebsocketserverBinaryDataEvent(Object source) {
		super(source);
	}
}
