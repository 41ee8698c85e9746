/*
 * Event pairing an event ID string with a parameter string, both initially null.
 */
package obnorix;

import java.util.EventObject;

public class HttpserverNotificationEvent extends EventObject {
  public String eventID = null;
  public String eventParam = null;
  HttpserverNotificationEvent(Object source) {
    super(source);
  }
}
