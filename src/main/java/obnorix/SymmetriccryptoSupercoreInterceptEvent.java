/*
 * Carries an operation id, an id string and an object from an engine intercept callback to the
 * listener.
 */
package obnorix;

import java.util.EventObject;

public class SymmetriccryptoSupercoreInterceptEvent extends EventObject
{
  SymmetriccryptoSupercoreInterceptEvent(Object source)
  {
    super(source);
  }

  public int opId;
  public String id;
  public Object obj;

}
