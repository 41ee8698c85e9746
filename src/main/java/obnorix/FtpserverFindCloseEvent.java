package obnorix;

import java.util.EventObject;

/**
 * Closes a directory listing for one connection and carries an operationStatus result code.
 */
public class FtpserverFindCloseEvent extends EventObject {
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
   * Package-private, so listeners only receive this event.
   */
  FtpserverFindCloseEvent(Object source) {
    super(source);
  }

}
