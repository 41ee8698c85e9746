/*
 * Bundles the inputs and output slot of one lock callback: path, owner, exclusivity, depth,
 * timeout and a token string.
 */
package obnorix;

import java.util.EventObject;

public class WebdavserverLockObjectEvent extends EventObject {
  public long connectionID = 0L;

  public String path = null;

  public String owner = null;

  public boolean exclusive = false;

  /**
   * depth is an int starting at 0 and timeout a long starting at 0L; nothing in this class checks
   * their ranges.
   */
  public int depth = 0;

  public long timeout = 0L;

  public String token = null;

  WebdavserverLockObjectEvent(Object source) {
    super(source);
  }

}
