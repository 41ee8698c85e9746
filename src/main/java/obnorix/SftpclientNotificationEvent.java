/*
 * Passes a notification as an ID string plus one parameter string.
 */
package obnorix;

public class SftpclientNotificationEvent extends java.util.EventObject {

	public String eventID = null;

	public String eventParam = null;

	SftpclientNotificationEvent(Object source) {
		super(source);
	}

}
