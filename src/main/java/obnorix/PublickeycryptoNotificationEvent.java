package obnorix;

import java.util.EventObject;

/**
 * Carries the event ID and parameter passed to fireNotification.
 */
public class PublickeycryptoNotificationEvent extends EventObject {
  /**
   *  The method or event generating the notification.
   */
  public String eventID = null;
  
  /**
   *  The detailed notification text.
   */
  public String eventParam = null;
  
  PublickeycryptoNotificationEvent(Object source) {
    super(source);
  }
}
