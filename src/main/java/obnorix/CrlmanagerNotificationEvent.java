/*
 * Event object carrying a notification's event ID and its parameter string.
 */
package obnorix;

import java.util.EventObject;

public class CrlmanagerNotificationEvent extends EventObject {

	public String eventID = null;
	public String eventParam = null;

	CrlmanagerNotificationEvent(Object source) { 
		super(source);
	}
}
