package obnorix;

import java.util.EventObject;

/**
 * Represents various session notifications.
 */
public class SamlspserverNotificationEvent extends EventObject {

  /**
   * Notification ID.
   */
  public String eventID = null;
  /**
   * Notification description.
   */
  public String eventParam = null;

  /**
   * Both fields start null until filled.
   */
  SamlspserverNotificationEvent(Object src) {
    super(src);
  }
}
