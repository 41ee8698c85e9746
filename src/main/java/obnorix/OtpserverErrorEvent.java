package obnorix;

import java.util.EventObject;

/* *
 * OtpserverErrorEvent is fired when an error condition occurs.
 */
public class OtpserverErrorEvent extends EventObject {
  
  /**
    * An error code sent by the component.
    */
  public int errorCode = 0; 
  
  /**
    * A text description of the error.
    */
  public String description = null; 
  
  /**
   * Package-private; only this package creates the event.
   */
  OtpserverErrorEvent(Object source) {
    super(source);
  }
}
