package obnorix;

import java.util.EventObject;

/**
 * Requests the next listing entry for a connection, with an operationStatus code.
 */
public class FtpserverFindNextEvent extends EventObject {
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
   * Package-private; only code in this package creates it.
   */
  FtpserverFindNextEvent(Object source) {
    super(source);
  }

}
