package obnorix;

import java.util.EventObject;

/**
 * The <code>FtpclientSupercoreInterceptEvent</code> traps and modifies any data transferred by the underlying security core.
 */
public class FtpclientSupercoreInterceptEvent extends EventObject {

  //@cond notsupported
  
  FtpclientSupercoreInterceptEvent(Object source) {
    // Only this package creates the event; the fields have no initializers, so they hold Java
    // defaults until set.
    super(source);
  }
  //@endcond

  /**
   * Operation ID.
   */
  public int opId;
  /**
   * Resource ID.
   */
  public String id;
  /**
   * Associated resource object - handle it with care.
   */
  public Object obj;
}
