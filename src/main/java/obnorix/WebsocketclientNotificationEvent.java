/*
 * Event object carrying eventID and eventParam strings as public fields, both null until assigned.
 */
package obnorix;

import java.util.EventObject;

public class WebsocketclientNotificationEvent extends EventObject {
	public String eventID = null;
	public String eventParam = null;

	WebsocketclientNotificationEvent(Object source) {
		super(source);
	}
}
