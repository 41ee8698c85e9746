package obnorix;

import java.util.EventObject;

/**
 * Marks the end of a transfer for a connection, with the result code in operationStatus.
 */
public class FtpserverTransferCompletedEvent extends EventObject {
  /**
   * Connection Id
   * 
   * The connection identifier.
   */
  public long connectionID = 0;
  /**
   * Operation Status
   * 
   * The implementation code indicating whether the operation was a success or a failure.
   */
  public int operationStatus = 0;

  /**
   * Package-private constructor; only the component fires it.
   */
  FtpserverTransferCompletedEvent(Object source) {
    super(source);
  }

}
