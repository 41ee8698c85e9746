/*
 * Holds a connection number, a size and an integer status for one read-object callback.
 */
package obnorix;

import java.util.EventObject;

public class WebdavserverReadObjectEvent extends EventObject {
  public long connectionID = 0L;

  /**
   * size is an int, unlike the long offsets and counters in other events here, so it cannot exceed
   * Integer.MAX_VALUE.
   */
  public int size = 0;

  public int operationStatus = 0;

  WebdavserverReadObjectEvent(Object source) {
    super(source);
  }

}
