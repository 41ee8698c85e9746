/*
 * Notification carrying an event identifier and a parameter string.
 */
package obnorix;

import java.util.EventObject;

public class ArchivereaderNotificationEvent extends EventObject {
	public String eventID = null;
	public String eventParam = null;

	ArchivereaderNotificationEvent(Object source) {
		super(source);
	}
}
