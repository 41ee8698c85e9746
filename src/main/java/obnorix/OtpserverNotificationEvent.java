package obnorix;

import java.util.EventObject;

/* *
 * OtpserverNotificationEvent is fired for different types of notifications which are used depending on the action being performed.
 */
public class OtpserverNotificationEvent extends EventObject {
  
  /**
    * Indicates the type of notification.
    */
  public String eventID = null; 
  
  /**
    * Text description of the notification.
    */
  public String eventParam = null; 
  
  /**
   * Package-private; only this package fills in and fires the event.
   */
  OtpserverNotificationEvent(Object source) {
    super(source);
  }
}
