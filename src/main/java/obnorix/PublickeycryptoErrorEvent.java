package obnorix;

import java.util.EventObject;

/**
 * Passed to the error handler; errorCode is -1 when a handler threw.
 */
public class PublickeycryptoErrorEvent extends EventObject {
  /**
   *  The error code.
   */
  public int errorCode = 0;
  
  /**
   *  The textual description of the error.
   */
  public String description = null;
  
  PublickeycryptoErrorEvent(Object source) {
    super(source);
  }
}
