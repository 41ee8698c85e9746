package obnorix;

import java.util.EventObject;

/**
 * The <code>DtlsserverSupercoreInterceptEvent</code> traps and modifies any data transferred by the underlying security core.
 */
public class DtlsserverSupercoreInterceptEvent extends EventObject {

  //@cond notsupported
  
  DtlsserverSupercoreInterceptEvent(Object source) {
    // Package-private, so handlers receive this event but never construct it; the source must be
    // non-null.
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
