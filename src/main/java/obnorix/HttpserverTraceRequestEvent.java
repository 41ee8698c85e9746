/*
 * Event with a connection ID, a URI and a handled flag that starts false and may be set.
 */
package obnorix;

import java.util.EventObject;

public class HttpserverTraceRequestEvent extends EventObject {
  public long connectionID = 0;
  public String URI = null;
  public boolean handled = false;
  HttpserverTraceRequestEvent(Object source) {
    super(source);
  }
}
