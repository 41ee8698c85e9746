/*
 * Describes one attribute write with the same fields as the attribute-read event: path, NS, name,
 * value and integer status.
 */
package obnorix;

import java.util.EventObject;

public class WebdavserverSetAttributeEvent extends EventObject {
  public long connectionID = 0L;

  public String path = null;

  public String NS = null;

  public String name = null;

  public String value = null;

  public int operationStatus = 0;

  WebdavserverSetAttributeEvent(Object source) {
    super(source);
  }

}
