/*
 * Event for a connection ID and URI with a settable handled flag that starts false.
 */
package obnorix;

import java.util.EventObject;

public class HttpserverHeadRequestEvent extends EventObject {
  public long connectionID = 0;
  public String URI = null;
  public boolean handled = false;
  HttpserverHeadRequestEvent(Object source) {
    super(source);
  }
}
