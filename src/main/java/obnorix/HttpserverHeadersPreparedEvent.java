/*
 * Event carrying just a connection ID; only code inside the obnorix package can build it.
 */
package obnorix;

import java.util.EventObject;

public class HttpserverHeadersPreparedEvent extends EventObject {
  public long connectionID = 0;
  HttpserverHeadersPreparedEvent(Object source) {
    super(source);
  }
}
