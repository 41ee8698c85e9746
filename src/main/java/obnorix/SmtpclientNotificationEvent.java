package obnorix;

import java.util.EventObject;

/**
 * <i>This event is fired by an SMTP client component if an error arises
 * while sending a message and the server returns the non-technical
 * notification on the matter.
 * An example of a notification received: mailbox size limit exceeded.</i>
 */
public class SmtpclientNotificationEvent extends EventObject {
	/**
	 * Package-private constructor; both eventID and eventParam start as null, and their format
	 * depends on whatever the server returns.
	 */
	SmtpclientNotificationEvent(Object source) {
		super(source);
	}

	/**
	 *<i>Notification ID returned by the server.</i>
	 */
	public String eventID = null;
	/**
	 * <i>Additional parameter of the notification.</i>
	 */
	public String eventParam = null;
}
