package obnorix;

import java.util.EventObject;

/**
 * Notification event for the key manager; both strings start null.
 */
public class SshkeymanagerNotificationEvent extends EventObject {
  /**
    Contains the unique ID of the logged notification.
  */
  public String eventID;
  /**
    Contains the notification text.
  */
  public String eventParam;

  SshkeymanagerNotificationEvent(Object source) {
    super(source);
    eventID = null;
    eventParam = null;
  }
}
