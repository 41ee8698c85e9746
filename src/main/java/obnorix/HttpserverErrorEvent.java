/*
 * Event carrying a connection ID, numeric error code and text description, which default to zero,
 * zero and null.
 */
package obnorix;

import java.util.EventObject;

public class HttpserverErrorEvent extends EventObject {
  public long connectionID = 0;
  public int errorCode = 0;
  public String description = null;
  HttpserverErrorEvent(Object source) {
    super(source);
  }
}
