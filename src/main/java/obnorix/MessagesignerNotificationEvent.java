package obnorix;

import java.util.EventObject;

/**
 * Carries an engine notification as an ID plus an optional parameter.
 */
public class MessagesignerNotificationEvent extends EventObject {

	/**
	 * Notification text
	 */
	public String eventID = null;

	/**
	 * Notification extra parameter (if any)
	 */
	public String eventParam = null;


	/**
	 * Package-private; created only by fireNotification.
	 */
	MessagesignerNotificationEvent(Object source) {
		super(source);
	}

}
