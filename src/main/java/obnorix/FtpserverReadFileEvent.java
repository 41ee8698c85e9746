package obnorix;

import java.util.EventObject;

/**
 * Read request of size bytes for a connection; size is an int, so one request stays below 2 GiB.
 */
public class FtpserverReadFileEvent extends EventObject {
  /**
   * Connection Id
   * 
   * The connection identifier.
   */
  public long connectionID = 0;
  /**
   * Number of bytes to read
   */
  public int size = 0;
  /**
   * Operation Status
   * 
   * The implementation code indicating whether the operation was a success or a
   * failure.
   */
  public int operationStatus = 0;

  /**
   * Package-private constructor; only the component fires this event.
   */
  FtpserverReadFileEvent(Object source) {
    super(source);
  }

}
