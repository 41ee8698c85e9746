package obnorix;

import java.util.EventObject;

/**
 * Reports an error as a code with its matching description; it carries no connection ID.
 */
public class FtpserverErrorEvent extends EventObject {
  /**
   * Error code
   * 
   * Contains the error code.
   */
  public int errorCode = 0;
  /**
   * Error Description
   * 
   * Error message corresponding to the error code.
   */
  public String description = null;

  /**
   * Package-private; EventObject requires a non-null source.
   */
  FtpserverErrorEvent(Object source) {
    super(source);
  }

}
