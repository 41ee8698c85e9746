/*
 * Event object carrying a single host string, null until assigned.
 */
package obnorix;

import java.util.EventObject;

public class WebsocketclientTLSShutdownEvent extends EventObject {
	public String host = null;

	WebsocketclientTLSShutdownEvent(Object source) {
		super(source);
	}
}
