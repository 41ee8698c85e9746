/*
 * Event object with a host string and an abort flag that starts false.
 */
package obnorix;

import java.util.EventObject;

public class WebsocketclientTLSHandshakeEvent extends EventObject {
	public String host = null;
	public boolean abort = false;

	WebsocketclientTLSHandshakeEvent(Object source) {
		super(source);
	}
}
