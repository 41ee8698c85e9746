/*
 * Passes an event id and its parameter from the core to the listener.
 */
package obnorix;

import java.util.EventObject;

public class PgpwriterNotificationEvent extends EventObject {

  public String eventID = null;
  public String eventParam = null;

  PgpwriterNotificationEvent(Object eventSrc) {
    super(eventSrc);
  }
}
