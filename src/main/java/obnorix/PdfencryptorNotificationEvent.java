package obnorix;

import java.util.EventObject;

/**
 * Constructed only within obnorix; it reaches listeners through
 * PdfencryptorEventListener.notification.
 */
public class PdfencryptorNotificationEvent extends EventObject {
	public String eventID;
	public String eventParam;

	PdfencryptorNotificationEvent(Object source) {
		super(source);
	}
}
