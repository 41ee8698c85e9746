/*
 * Event object carrying host and hint strings as public fields, null until assigned.
 */
package obnorix;

import java.util.EventObject;

public class WebsocketclientTLSPSKEvent extends EventObject {
	public String host = null;
	public String hint = null;

	WebsocketclientTLSPSKEvent(Object source) {
		super(source);
	}
}
