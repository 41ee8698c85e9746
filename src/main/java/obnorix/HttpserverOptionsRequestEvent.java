/*
 * Event carrying a connection ID and URI, with a handled flag that starts false and that listeners
 * may change.
 */
package obnorix;

import java.util.EventObject;

public class HttpserverOptionsRequestEvent extends EventObject {
  public long connectionID = 0;
  public String URI = null;
  public boolean handled = false;
  HttpserverOptionsRequestEvent(Object source) {
    super(source);
  }
}
