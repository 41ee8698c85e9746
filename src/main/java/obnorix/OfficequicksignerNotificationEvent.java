package obnorix;

import java.util.EventObject;

// Use this event to receive custom notifications.
public class OfficequicksignerNotificationEvent extends EventObject {

  /**
   * Unique identifier of the notification event type.
   */
  public String eventID = null;
  /**
   * Custom user notification.
   */
  public String eventParam = null;

  /**
   * Package-private so only the signer creates instances; source is the firing component.
   */
  OfficequicksignerNotificationEvent(Object obj) {
    super(obj);
  }
}
