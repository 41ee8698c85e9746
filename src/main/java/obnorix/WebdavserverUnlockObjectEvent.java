/*
 * Holds a path, a lock token string and a lockFound flag for one unlock callback.
 */
package obnorix;

import java.util.EventObject;

public class WebdavserverUnlockObjectEvent extends EventObject {
  public long connectionID = 0L;

  public String path = null;

  public String token = null;

  /**
   * Starts false, so it reads as not found unless someone sets it.
   */
  public boolean lockFound = false;

  WebdavserverUnlockObjectEvent(Object source) {
    super(source);
  }

}
