/*
 * Event for supercoreIntercept, carrying the operation ID, the address as id and an arbitrary data
 * object.
 */
package obnorix;

import java.util.EventObject;

public class CryptokeystorageSupercoreInterceptEvent extends EventObject  {
  public int opId;
  public String id;
  public Object obj;
  CryptokeystorageSupercoreInterceptEvent(Object source) {
    super(source);
  }
}
