/*
 * Event carrying a connection ID and URI, plus a non-final handled flag defaulting to false.
 */
package obnorix;

import java.util.EventObject;

public class HttpserverPatchRequestEvent extends EventObject {
  public long connectionID = 0;
  public String URI = null;
  public boolean handled = false;
  HttpserverPatchRequestEvent(Object source) {
    super(source);
  }
}
