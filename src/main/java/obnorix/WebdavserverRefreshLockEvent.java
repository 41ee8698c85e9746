/*
 * Holds a path, a lock token string, a long timeout and a lockFound flag for one lock-refresh
 * callback.
 */
package obnorix;

import java.util.EventObject;

public class WebdavserverRefreshLockEvent extends EventObject {
  public long connectionID = 0L;

  public String path = null;

  public String token = null;

  public long timeout = 0L;

  /**
   * Starts false, so a handler that never assigns it leaves the lock reported as not found.
   */
  public boolean lockFound = false;

  WebdavserverRefreshLockEvent(Object source) {
    super(source);
  }

}
