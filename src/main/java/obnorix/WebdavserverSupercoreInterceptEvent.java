package obnorix;

import java.util.EventObject;

/**
 * Holds an untyped object, a string id and an int operation code.
 */
public class WebdavserverSupercoreInterceptEvent extends EventObject {
  /**
   * These fields have no initializers, so Java sets obj and id to null and opId to 0.
   */
  public Object obj;
  public String id;
  public int opId;

  WebdavserverSupercoreInterceptEvent(Object source) {
    super(source);
  }

}
