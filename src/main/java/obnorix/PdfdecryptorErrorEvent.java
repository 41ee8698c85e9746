package obnorix;

import java.util.EventObject;

/**
 * Pdfdecryptor Error Event Details.
 */
public class PdfdecryptorErrorEvent extends EventObject {

  /**
  The error code.
  
  */
  public int errorCode = 0;

  /**
  A description of the error.
  
  */
  public String description = null;

  /**
   * The component fills in errorCode and description before delivering the event, including for
   * handler failures, which use error code -1.
   */
  PdfdecryptorErrorEvent(Object source) {
        super(source);
   }
}
