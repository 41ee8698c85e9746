/*
 * Passes a notification as an ID string and one parameter string, with no connection ID.
 */
package obnorix;

public class SftpserverNotificationEvent extends java.util.EventObject {

	public String eventID = null;

	public String eventParam = null;

	SftpserverNotificationEvent(Object source) {
		super(source);
	}

}
