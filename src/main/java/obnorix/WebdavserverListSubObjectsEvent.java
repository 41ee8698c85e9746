/*
 * Holds a path, a recursive flag, an objects string and an integer status for one listing
 * callback, with every field public and mutable.
 */
package obnorix;

import java.util.EventObject;

public class WebdavserverListSubObjectsEvent extends EventObject {
  public long connectionID = 0L;

  public String path = null;

  /**
   * Starts false, so the flag reads as unset until someone assigns true.
   */
  public boolean recursive = false;

  public String objects = null;

  public int operationStatus = 0;

  WebdavserverListSubObjectsEvent(Object source) {
    super(source);
  }

}
