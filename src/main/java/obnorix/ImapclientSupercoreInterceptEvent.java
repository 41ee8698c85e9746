package obnorix;

import java.util.EventObject;

/**
 * Fires on various authentication-related events such as challenges.
 */
public class ImapclientSupercoreInterceptEvent extends EventObject {
  /**
   * Operation ID.
   */
  public int opId;

  /**
   * Associated object.
   */
  public Object obj;

  /**
   * Return value.
   */
  public String id;



  /**
   * Package-private constructor; opId, obj and id take Java defaults (0, null, null) until they
   * are assigned.
   */
  ImapclientSupercoreInterceptEvent(Object source) {
    super(source);
  }

}
