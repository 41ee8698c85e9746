package obnorix;

import java.util.EventObject;

/**
 * Fired when the server sends a response without a prior request.
 */
public class ImapclientNotificationEvent extends EventObject {
  /**
   * Notification type.
   */
  public String eventID = null;

  /**
   * Event parameters.
   */
  public String eventParam = null;



  /**
   * Package-private constructor; both string fields start as null, and a handler should expect
   * null if a notification carries no parameters.
   */
  ImapclientNotificationEvent(Object source) {
    super(source);
  }

}
