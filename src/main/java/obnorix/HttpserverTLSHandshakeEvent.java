/*
 * Event holding a connection ID and server name, with an abort flag initialised to false.
 */
package obnorix;

import java.util.EventObject;

public class HttpserverTLSHandshakeEvent extends EventObject {
  public long connectionID = 0;
  public String serverName = null;
  public boolean abort = false;
  HttpserverTLSHandshakeEvent(Object source) {
    super(source);
  }
}
