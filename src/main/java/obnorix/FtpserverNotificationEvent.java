package obnorix;

import java.util.EventObject;

/**
 * Generic notification holding an ID and a parameter string, with no connection ID.
 */
public class FtpserverNotificationEvent extends EventObject {
  /**
   * Notification ID
   * 
   * The notification ID.
   */
  public String eventID = null;
  /**
   * Notification parameter
   * 
   * The notification parameter supplied by the component.
   */
  public String eventParam = null;

  /**
   * Package-private constructor; EventObject rejects a null source.
   */
  FtpserverNotificationEvent(Object source) {
    super(source);
  }

}
