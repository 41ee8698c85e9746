/*
 * Event carrying a connection ID, URI and HTTP method, plus a handled flag that starts false and
 * that a listener may overwrite.
 */
package obnorix;

import java.util.EventObject;

public class HttpserverCustomRequestEvent extends EventObject {
  public long connectionID = 0;
  public String URI = null;
  public String HTTPMethod = null;
  public boolean handled = false;
  HttpserverCustomRequestEvent(Object source) {
    super(source);
  }
}
