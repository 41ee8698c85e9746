package obnorix;

import java.util.EventObject;

/**
 * Directory removal for a full path; operationStatus carries the result code.
 */
public class FtpserverRemoveDirectoryEvent extends EventObject {
  /**
   * Connection Id
   * 
   * The connection identifier.
   */
  public long connectionID = 0;
  /**
   * Full path to the directory being removed.
   */
  public String directory = null;
  /**
   * Operation Status
   * 
   * The implementation code indicating whether the operation was a success or a
   * failure.
   */
  public int operationStatus = 0;

  /**
   * Package-private constructor; source must not be null.
   */
  FtpserverRemoveDirectoryEvent(Object source) {
    super(source);
  }

}
