package obnorix;

import java.util.EventObject;

/**
 * Log notification event; both strings start null.
 */
public class SshclientNotificationEvent extends EventObject {
  /**
    Contains the unique ID of the logged notification.
  */
  public String eventID;
  /**
    Contains the notification text.
  */
  public String eventParam;

  SshclientNotificationEvent(Object source) {
    super(source);
    eventID = null;
    eventParam = null;
  }
}
