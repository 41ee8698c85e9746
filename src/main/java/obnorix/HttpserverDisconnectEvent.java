/*
 * Event carrying only a connection ID; the package-private constructor limits creation to obnorix.
 */
package obnorix;

import java.util.EventObject;

public class HttpserverDisconnectEvent extends EventObject {
  public long connectionID = 0;
  HttpserverDisconnectEvent(Object source) {
    super(source);
  }
}
