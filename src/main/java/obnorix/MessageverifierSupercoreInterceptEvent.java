package obnorix;

import java.util.EventObject;

/**
  Allows to intercept a call to the Super Layer.
*/
@SuppressWarnings("all")
public class MessageverifierSupercoreInterceptEvent extends EventObject {

  /** 
   * ID of the intercepted operation. Retrieve 'arguments' from obj 
   */
  public int opId;

  /**
    Class name to which operation is related
  */
  public String id;

  /**
    Operation's arguments
  */

	@SuppressWarnings("unchecked")
  public Object obj;


  /**
   * Created only inside this package; the fields are left without initial values.
   */
  MessageverifierSupercoreInterceptEvent(Object source) {
    super(source);
  }
}
