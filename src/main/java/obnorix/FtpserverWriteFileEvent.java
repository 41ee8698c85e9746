package obnorix;

import java.util.EventObject;

/**
 * Write request for a connection; the handler reports the outcome in operationStatus.
 */
public class FtpserverWriteFileEvent extends EventObject {
  /**
   * Connection Id
   * 
   * The connection identifier.
   */
  public long connectionID = 0;
  /**
   * Operation Status
   * 
   * The implementation code indicating whether the operation was a success or a
   * failure.
   */
  public int operationStatus = 0;

  /**
   * Package-private constructor; source must be non-null.
   */
  FtpserverWriteFileEvent(Object source) {
    super(source);
  }

}
