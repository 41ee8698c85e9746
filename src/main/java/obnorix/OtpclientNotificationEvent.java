/*
 * Pairs a notification identifier with its parameter for the listener's notification callback.
 */
package obnorix;

import java.util.EventObject;

public class OtpclientNotificationEvent extends EventObject {
	public String eventID;
	public String eventParam;

	OtpclientNotificationEvent(Object source) {
		super(source);
		eventID = null;
		eventParam = null;
	}
}
