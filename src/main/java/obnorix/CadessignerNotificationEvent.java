/*
 * Cadessigner notification carrying an event ID and a parameter string, both null by default.
 */
package obnorix;

import java.util.EventObject;

public class CadessignerNotificationEvent extends EventObject {
	public String eventID = null;
	public String eventParam = null;

	CadessignerNotificationEvent(Object source) {
		super(source);
	}
}
