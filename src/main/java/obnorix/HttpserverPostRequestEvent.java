/*
 * Event carrying a connection ID and URI with a writable handled flag, initially false.
 */
package obnorix;

import java.util.EventObject;

public class HttpserverPostRequestEvent extends EventObject {
  public long connectionID = 0;
  public String URI = null;
  public boolean handled = false;
  HttpserverPostRequestEvent(Object source) {
    super(source);
  }
}
