package obnorix;

import java.util.EventObject;

/**
 * Fires when a notification is received.
 */
public class Pop3clientNotificationEvent extends EventObject
{

	/**
	 * Notification type.
	 */
	public String eventID = null;

	/**
	 * Notification parameters.
	 */
	public String eventParam = null;

	/**
	 * Package-private, so only code in this package creates the event.
	 */
	Pop3clientNotificationEvent(Object source) {
		super(source);
	}
}
