/*
 * Carries a notification name and parameter string to notification handlers.
 */
package obnorix;

public class HttpclientNotificationEvent extends java.util.EventObject {

	public String eventID = null;

	public String eventParam = null;


	HttpclientNotificationEvent(Object source) {
		super(source);
	}

}
