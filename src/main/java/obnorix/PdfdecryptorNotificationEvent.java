package obnorix;

import java.util.EventObject;

/**
 * Pdfdecryptor Notification Event Details.
 */
public class PdfdecryptorNotificationEvent extends EventObject {

  /**
  An internal event identifier.
  
  */
  public String eventID = null;

  /**
  Additional event information.
  
  */
  public String eventParam = null;

  /**
   * Instances are created only within this package, by Pdfdecryptor.fireNotification.
   */
  PdfdecryptorNotificationEvent(Object source) {
        super(source);
   }
}
