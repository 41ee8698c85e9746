/*
 * Pairs a path with an attributes value held as a single String, not a collection, so any list
 * must be encoded inside that one string.
 */
package obnorix;

import java.util.EventObject;

public class WebdavserverListAttributesEvent extends EventObject {
  public long connectionID = 0L;

  public String path = null;

  public String attributes = null;

  WebdavserverListAttributesEvent(Object source) {
    super(source);
  }

}
