package obnorix;

import java.util.EventObject;

/**
 * Carries one intercepted operation. opId tells operations apart.
 */
public class SamlreaderSupercoreInterceptEvent extends EventObject{

  /**
  *  Identifier assigned to each operation.
  */
  public int opId;
  /**
  *  String identifying the operation that requires interception.
  */
  public String id;
  /**
  *  The data of the intercepted operation.
  */
  public Object obj;

  
  /**
   * Package-private, so only this package creates these events.
   */
  SamlreaderSupercoreInterceptEvent(Object source)
  {  super(source);
  }
}
