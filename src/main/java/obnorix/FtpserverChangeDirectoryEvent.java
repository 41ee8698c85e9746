package obnorix;

import java.util.EventObject;

/**
 * Reports a directory change for one connection; operationStatus holds the implementation's result
 * code.
 */
public class FtpserverChangeDirectoryEvent extends EventObject {
  /**
   * Connection Id
   * 
   * The connection identifier.
   */
  public long connectionID = 0;
  /**
   * Directory to change to
   * 
   * Full path to the new current directory.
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
   * Package-private constructor; source must not be null, as EventObject rejects null.
   */
  FtpserverChangeDirectoryEvent(Object source) {
    super(source);
  }

}
