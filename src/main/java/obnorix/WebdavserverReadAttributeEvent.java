/*
 * Describes one attribute read: a path, a namespace in NS, a name, a value slot and an integer
 * status.
 */
package obnorix;

import java.util.EventObject;

public class WebdavserverReadAttributeEvent extends EventObject {
  public long connectionID = 0L;

  public String path = null;

  /**
   * NS is held apart from name, so two attributes with the same name in different namespaces stay
   * distinguishable.
   */
  public String NS = null;

  public String name = null;

  public String value = null;

  public int operationStatus = 0;

  WebdavserverReadAttributeEvent(Object source) {
    super(source);
  }

}
