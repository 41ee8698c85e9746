/*
 * Holds a connection number, a server name string and an abort flag for one handshake callback.
 */
package obnorix;

import java.util.EventObject;

public class WebdavserverTLSHandshakeEvent extends EventObject {
  public long connectionID = 0L;

  public String serverName = null;

  /**
   * Defaults to false, so the abort flag stays off unless someone assigns true.
   */
  public boolean abort = false;

  WebdavserverTLSHandshakeEvent(Object source) {
    super(source);
  }

}
