/*
 * Event object pairing a connectionID with a byte buffer, null until assigned.
 */
package obnorix;

import java.util.EventObject;

public class WebsocketserverDataEvent extends EventObject {
	public long connectionID = 0;
	public byte[] buffer = null;

	WebsocketserverDataEvent(Object source) {
		super(source);
	}
}
