package obnorix;

import java.util.EventObject;

/**
 * Event object for an intercepted operation. Unlike the other events, id and obj are left
 * uninitialised, which means null by default.
 */
public class OcspserverSupercoreInterceptEvent extends EventObject {

  /**
   * Event code.
   */
  public int opId = 0;

  /**
   * Unique object identifier.
   */
  public String id;

  /**
   * Event-type-specific data.
   */
  public Object obj;

  /** package private constructor */
  OcspserverSupercoreInterceptEvent(java.lang.Object source) {
    // EventObject throws on a null source.
    super(source);
  }
}
