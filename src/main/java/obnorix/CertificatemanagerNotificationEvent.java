/*
 * Carries an event identifier and parameter string to the listener's notification callback.
 */
package obnorix;

import java.util.EventObject;

public class CertificatemanagerNotificationEvent extends EventObject {

	public String eventID = null;

	public String eventParam = null;


	CertificatemanagerNotificationEvent (Object source) {
		super(source);
	}
}
