package obnorix;

import java.util.EventObject;

/**
 * <p><i>This event is fired when the component reports a notification.</i></p>
 */
public class SoapclientNotificationEvent extends EventObject {
	/**
	 * Package-private constructor; eventID and eventParam start as null until the component fills
	 * them.
	 */
	SoapclientNotificationEvent(Object source) {
		super(source);
	}

	/**
	 *<i>Notification ID.</i>
	 */
	public String eventID = null;
	/**
	 * <i>Additional parameter of the notification.</i>
	 */
	public String eventParam = null;
}
