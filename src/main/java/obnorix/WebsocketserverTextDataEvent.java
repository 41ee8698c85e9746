/*
 * Event object with connectionID, a text string and a last flag defaulting to false.
 */
package obnorix;

import java.util.EventObject;

public class WebsocketserverTextDataEvent extends EventObject {
	public long connectionID = 0;
	public String text = null;
	public boolean last = false;

	WebsocketserverTextDataEvent(Object source) {
		super(source);
	}
}
