/*
 * Event holding a connection ID and URI and a handled flag preset to false.
 */
package obnorix;

import java.util.EventObject;

public class HttpserverPutRequestEvent extends EventObject {
  public long connectionID = 0;
  public String URI = null;
  public boolean handled = false;
  HttpserverPutRequestEvent(Object source) {
    super(source);
  }
}
