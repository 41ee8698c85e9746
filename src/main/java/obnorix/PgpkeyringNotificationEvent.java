/*
 * Notification event. Pgpkeyring fills in eventID and eventParam before dispatching it.
 */
package obnorix;

import java.util.EventObject;

public class PgpkeyringNotificationEvent extends EventObject{
  public String eventID = null;
  public String eventParam = null;

	PgpkeyringNotificationEvent(Object source){
		super(source);

	}
}
