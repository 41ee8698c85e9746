/*
 * Event object with a text string and a last flag, false by default.
 */
package obnorix;

import java.util.EventObject;

public class WebsocketclientTextDataEvent extends EventObject {
	public String text = null;
	public boolean last = false;

	WebsocketclientTextDataEvent(Object source) {
		super(source);
	}
}
