package obnorix;

import java.util.EventObject;

/**
 * Represents various assertion writing notifications.
 */
public class SamlwriterNotificationEvent extends EventObject {

  /**
   * Notification ID.
   */
  public String eventID = null;
  /**
   * Notification parameter.
   */
  public String eventParam = null;

  /**
   * Both fields start null until filled.
   */
  SamlwriterNotificationEvent(Object src) {
    super(src);
  }
}
