/*
 * Event naming a file together with its connection ID and an integer error code that defaults to
 * zero.
 */
package obnorix;

import java.util.EventObject;

public class HttpserverFileErrorEvent extends EventObject {
  public long connectionID = 0;
  public String fileName = null;
  public int errorCode = 0;
  HttpserverFileErrorEvent(Object source) {
    super(source);
  }
}
