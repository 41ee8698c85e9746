/*
 * Notification event with an ID and a parameter string, filled by Utils before it calls
 * notification().
 */
package obnorix;

import java.util.EventObject;

public class UtilsNotificationEvent extends EventObject {

	// fields

	public String eventID = null;

	public String eventParam = null;

	// end of fields

	UtilsNotificationEvent(Object source) {
		super(source);
	}

}
