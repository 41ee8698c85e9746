/*
 * Event for the listener's notification method, carrying an event ID and its parameter string.
 */
package obnorix;

import java.util.EventObject;

public class CryptokeystorageNotificationEvent extends EventObject  {
  public String eventID = null;
  public String eventParam = null;
  CryptokeystorageNotificationEvent(Object source) {
    super(source);
  }
}
