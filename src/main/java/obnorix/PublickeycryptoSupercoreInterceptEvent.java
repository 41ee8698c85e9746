package obnorix;

import java.util.EventObject;

/**
 * Carries the opId, id and obj passed to fireSupercoreIntercept.
 */
public class PublickeycryptoSupercoreInterceptEvent extends EventObject {
  /**
   * The identifier passed with the intercepted operation.
   */
  public String id;
  
  /**
   * The object to be intercepted.
   */
  public Object obj;
  
  /**
   * The id of the operation being intercepted.
   */
  public int opId;
  
  PublickeycryptoSupercoreInterceptEvent(Object source) {
    super(source);
  }
}
