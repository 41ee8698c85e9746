/*
 * Verifier notification event: an event ID string and its parameter string, both null at first.
 */
package obnorix;

import java.util.EventObject;

public class SoapverifierNotificationEvent extends EventObject {
  public String eventID = null;
  public String eventParam = null;
  SoapverifierNotificationEvent(Object source) {
    super(source);
  }
}
