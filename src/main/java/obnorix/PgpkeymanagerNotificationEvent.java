/*
 * Event object carrying a notification identifier and parameter string for key-manager listeners,
 * both starting null.
 */
package obnorix;

import java.util.EventObject;

public class PgpkeymanagerNotificationEvent extends EventObject {
  public String eventID;
  public String eventParam;

  PgpkeymanagerNotificationEvent(Object source) {
    super(source);
    eventID = null;
    eventParam = null;
  }
}
