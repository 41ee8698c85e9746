/*
 * Event carrying a connection ID and URI, with a writable handled flag initialised to false.
 */
package obnorix;

import java.util.EventObject;

public class HttpserverDeleteRequestEvent extends EventObject {
  public long connectionID = 0;
  public String URI = null;
  public boolean handled = false;
  HttpserverDeleteRequestEvent(Object source) {
    super(source);
  }
}
