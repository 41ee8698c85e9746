/*
 * Carries only a connection number for one shutdown callback.
 */
package obnorix;

import java.util.EventObject;

public class WebdavserverTLSShutdownEvent extends EventObject {
  public long connectionID = 0L;

  WebdavserverTLSShutdownEvent(Object source) {
    super(source);
  }

}
