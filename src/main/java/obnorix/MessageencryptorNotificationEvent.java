package obnorix;

import java.util.EventObject;

/**
 * Carries eventID and eventParam to the notification handler.
 */
public class MessageencryptorNotificationEvent extends EventObject {
  /** The event number. */
  public String eventID = null;

  /** The event details. */
  public String eventParam = null;

  /** Constructor. */
  MessageencryptorNotificationEvent(Object source) { super(source); }
}
