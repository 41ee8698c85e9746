/*
 * Carries the path and integer status of one removal, keyed by connection number.
 */
package obnorix;

import java.util.EventObject;

public class WebdavserverRemoveObjectEvent extends EventObject {
  public long connectionID = 0L;

  public String path = null;

  public int operationStatus = 0;

  WebdavserverRemoveObjectEvent(Object source) {
    super(source);
  }

}
