/*
 * Event holding a remote address and port plus a writable accept flag that starts false.
 */
package obnorix;

import java.util.EventObject;

public class HttpserverAcceptEvent extends EventObject {
  public String remoteAddress = null;
  public int remotePort = 0;
  public boolean accept = false;
  HttpserverAcceptEvent(Object source) {
    super(source);
  }
}
