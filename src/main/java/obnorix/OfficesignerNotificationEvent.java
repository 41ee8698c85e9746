package obnorix;

import java.util.EventObject;

// Use this event to receive custom notifications.
public class OfficesignerNotificationEvent extends EventObject {

  /**
   * Unique identifier of the notification event type.
   */
  public String eventID = null;
  /**
   * Custom user notification.
   */
  public String eventParam = null;

  /**
   * Only this package can construct instances; both fields start null.
   */
  OfficesignerNotificationEvent(Object obj) {
    super(obj);
  }
}
