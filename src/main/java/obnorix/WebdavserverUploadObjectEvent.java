/*
 * Holds a path, a long restart offset, an append flag and an integer status for one upload
 * callback.
 */
package obnorix;

import java.util.EventObject;

public class WebdavserverUploadObjectEvent extends EventObject {
  public long connectionID = 0L;

  public String path = null;

  /**
   * restartAt is a long starting at 0L, so offsets beyond Integer.MAX_VALUE fit; append starts
   * false.
   */
  public long restartAt = 0L;

  public boolean append = false;

  public int operationStatus = 0;

  WebdavserverUploadObjectEvent(Object source) {
    super(source);
  }

}
