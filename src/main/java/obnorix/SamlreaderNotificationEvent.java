package obnorix;

import java.util.EventObject;

/**
 * Carries a notification as an ID string plus a parameter string.
 */
public class SamlreaderNotificationEvent extends EventObject {
  /**
   Contains the ID of the notification message.
  */
  public String eventID;

  /**
   Contains the parameters of the notification message.
  */
  public String eventParam;

  /**
   * Creates a new instance of SamlreaderNotificationEvent.
   */
  SamlreaderNotificationEvent(Object source) {
    super(source);
    
    // Both fields are null until the reader fills them in.
    eventID = null;
    eventParam = null;
  }
}
