package obnorix;

import java.util.EventObject;

public class DcauthwebserverNotificationEvent extends EventObject {
  public String eventID;
  public String eventParam;

  /**
   * Only classes in package obnorix can create this event; source must be non-null.
   */
  DcauthwebserverNotificationEvent(Object source) {
    super(source);
  }
}
