package obnorix;

import java.util.EventObject;

/**
 * The <code>FtpclientNotificationEvent</code> passes a notification, identified by an event ID and its parameters, to the application.
 */
public class FtpclientNotificationEvent extends EventObject {

  //@cond notsupported
  
  FtpclientNotificationEvent(Object source) {
    // Only this package creates the event; eventParam is the parameter data sent with eventID.
    super(source);
  }
  //@endcond

  /**
   * Event identifier to identify the event.
   */
  public String eventID = null;
  /**
   * Event parameters.
   */
  public String eventParam = null;
}
