/*
 * Event object carrying eventID and eventParam strings, both null until assigned.
 */
package obnorix;

import java.util.EventObject;

public class WebsocketserverNotificationEvent extends EventObject {
	public String eventID = null;
	public String eventParam = null;

	WebsocketserverNotificationEvent(Object source) {
		super(source);
	}
}
