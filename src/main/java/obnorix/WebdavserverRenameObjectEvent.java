/*
 * Holds the old and new paths, an overwrite flag and an integer status for one rename callback.
 */
package obnorix;

import java.util.EventObject;

public class WebdavserverRenameObjectEvent extends EventObject {
  public long connectionID = 0L;

  public String oldPath = null;

  public String newPath = null;

  /**
   * Defaults to false, so overwrite stays off unless it is set explicitly.
   */
  public boolean overwrite = false;

  public int operationStatus = 0;

  WebdavserverRenameObjectEvent(Object source) {
    super(source);
  }

}
