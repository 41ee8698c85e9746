/*
 * Carries only a connection number and an integer status for one write callback, both starting at
 * 0.
 */
package obnorix;

import java.util.EventObject;

public class WebdavserverWriteObjectEvent extends EventObject {
  public long connectionID = 0L;

  public int operationStatus = 0;

  WebdavserverWriteObjectEvent(Object source) {
    super(source);
  }

}
