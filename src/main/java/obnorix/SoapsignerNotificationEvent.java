/*
 * Notification event pairing an event ID string with a parameter string.
 */
package obnorix;

import java.util.EventObject;

public class SoapsignerNotificationEvent extends EventObject {
  public String eventID = null;
  public String eventParam = null;
  SoapsignerNotificationEvent(Object source) {
    super(source);
  }
}
