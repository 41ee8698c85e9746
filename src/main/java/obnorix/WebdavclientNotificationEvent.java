package obnorix;

import java.util.EventObject;

@SuppressWarnings("unchecked")
public class WebdavclientNotificationEvent extends EventObject {

	/**
	 * Identifier of this event.
	 */

	public String eventID;


	/**
	 * Event-specific information that depends on the exact problem.
	 */

	public String eventParam;


	/**
	 * Both values start null until the component supplies a notification.
	 */
	WebdavclientNotificationEvent(Object source) {
		super(source);

		eventID = null;
		eventParam = null;
	}
}
