/*
 * Reports the path and integer status of a finished upload for one connection.
 */
package obnorix;

import java.util.EventObject;

public class WebdavserverUploadObjectCompletedEvent extends EventObject {
  public long connectionID = 0L;

  public String path = null;

  public int operationStatus = 0;

  WebdavserverUploadObjectCompletedEvent(Object source) {
    super(source);
  }

}
