/*
 * Carries a notification ID and parameter string from Mailreader.fireNotification to the listener.
 */
package obnorix;

public class MailreaderNotificationEvent extends java.util.EventObject {


	
	public java.lang.String eventID = null;
	
	public java.lang.String eventParam = null;
	
	// Constructors

	
	MailreaderNotificationEvent(Object source) {
	super(source);
}

	
}
