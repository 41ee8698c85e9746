/*
 * Holds the connection number, file name and integer error code for one file-error callback, each
 * starting at null or 0.
 */
package obnorix;

import java.util.EventObject;

public class WebdavserverFileErrorEvent extends EventObject {
  public long connectionID = 0L;

  public String fileName = null;

  public int errorCode = 0;

  /**
   * EventObject throws IllegalArgumentException if source is null.
   */
  WebdavserverFileErrorEvent(Object source) {
    super(source);
  }

}
