/*
 * Pairs a notification identifier with its parameter string; both fields start as null.
 */
package obnorix;

import java.util.EventObject;

public class OfficeverifierNotificationEvent extends EventObject {
	public String eventID;
	public String eventParam;

	OfficeverifierNotificationEvent(Object source) {
		super(source);
		eventID = null;
		eventParam = null;
	}
}
