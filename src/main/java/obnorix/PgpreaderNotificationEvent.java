/*
 * Carries an event ID and parameter from fireNotification; nothing is read back.
 */
package obnorix;

import java.util.EventObject;

public class PgpreaderNotificationEvent extends EventObject {


	public String eventID = null;


	public String eventParam = null;

	PgpreaderNotificationEvent(Object source) {
		super(source);
	}
}
