/*
 * Event carrying a connection ID and URI plus a handled flag preset to false.
 */
package obnorix;

import java.util.EventObject;

public class HttpserverGetRequestEvent extends EventObject {
  public long connectionID = 0;
  public String URI = null;
  public boolean handled = false;
  HttpserverGetRequestEvent(Object source) {
    super(source);
  }
}
