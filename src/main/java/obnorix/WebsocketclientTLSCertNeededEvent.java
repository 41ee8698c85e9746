/*
 * Event object carrying host and CANames strings as public fields, null until assigned.
 */
package obnorix;

import java.util.EventObject;

public class WebsocketclientTLSCertNeededEvent extends EventObject {
	public String host = null;
	public String CANames = null;

	WebsocketclientTLSCertNeededEvent(Object source) {
		super(source);
	}
}
