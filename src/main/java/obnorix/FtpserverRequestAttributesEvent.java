package obnorix;

import java.util.EventObject;

/**
 * Attribute request for a path, with operationStatus carrying the result code.
 */
public class FtpserverRequestAttributesEvent extends EventObject {
  /**
   * Connection Id
   * 
   * The connection identifier.
   */
  public long connectionID = 0;
  /**
   * Suggested path
   * 
   * Path whose attributes are requested.
   */
  public String path = null;
  /**
   * Operation Status
   * 
   * The implementation code indicating whether the operation was a success or a
   * failure.
   */
  public int operationStatus = 0;

  /**
   * Package-private; EventObject requires a non-null source.
   */
  FtpserverRequestAttributesEvent(Object source) {
    super(source);
  }

}
