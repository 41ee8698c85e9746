/*
 * Event object with serverHost and serverIP strings plus an accept flag that stays false unless
 * set.
 */
package obnorix;

import java.util.EventObject;

public class WebsocketclientTLSCertValidateEvent extends EventObject {
	public String serverHost = null;
	public String serverIP = null;
	public boolean accept = false;

	WebsocketclientTLSCertValidateEvent(Object source) {
		super(source);
	}
}
