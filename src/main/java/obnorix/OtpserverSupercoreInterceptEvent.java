package obnorix;

import java.util.EventObject;

/* *
 * OtpserverSupercoreInterceptEvent is fired for all third-party intercepted functions.
 */
public class OtpserverSupercoreInterceptEvent extends EventObject {
  
  /**
   * Operation code, id and payload are copied as received from fireSupercoreIntercept.
   */
  public int opId;
  
  public String id;
  
  public Object obj;
  
  /**
   * Package-private; only this package creates the event.
   */
  OtpserverSupercoreInterceptEvent(Object source) {
    super(source);
  }
}
