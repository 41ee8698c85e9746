/*
 * Pairs an event ID with its parameter string for the listener's notification callback, filled by
 * fireNotification.
 */
package obnorix;

import java.util.EventObject;

public class MessagecompressorNotificationEvent extends EventObject {

	MessagecompressorNotificationEvent(Object src) { super(src); eventID = null; eventParam = null; }

	// Public event fields

	public String eventID;
	public String eventParam;

}
