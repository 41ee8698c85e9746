/*
 * Event carrying only a connection ID, constructed solely within the obnorix package.
 */
package obnorix;

import java.util.EventObject;

public class HttpserverTLSEstablishedEvent extends EventObject {
  public long connectionID = 0;
  HttpserverTLSEstablishedEvent(Object source) {
    super(source);
  }
}
