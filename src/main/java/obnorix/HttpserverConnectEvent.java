/*
 * Event recording a connection ID with its remote address and port; the package-private
 * constructor limits creation to obnorix.
 */
package obnorix;

import java.util.EventObject;

public class HttpserverConnectEvent extends EventObject {
  public long connectionID = 0;
  public String remoteAddress = null;
  public int remotePort = 0;
  HttpserverConnectEvent(Object source) {
    super(source);
  }
}
