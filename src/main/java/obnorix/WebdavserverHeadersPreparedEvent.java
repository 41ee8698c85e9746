/*
 * Wraps only a connection number; apart from the inherited source it carries nothing.
 */
package obnorix;

import java.util.EventObject;

public class WebdavserverHeadersPreparedEvent extends EventObject {
  public long connectionID = 0L;

  WebdavserverHeadersPreparedEvent(Object source) {
    super(source);
  }

}
