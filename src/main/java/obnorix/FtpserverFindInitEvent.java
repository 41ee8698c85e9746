package obnorix;

import java.util.EventObject;

/**
 * Starts a directory listing for a full directory path; closed later by the find-close event.
 */
public class FtpserverFindInitEvent extends EventObject {
  /**
   * Connection Id
   * 
   * The connection identifier.
   */
  public long connectionID = 0;
  /**
   * Currently processed directory
   * 
   * Full path to the directory currently being processed.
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
   * Package-private constructor; source is passed to EventObject.
   */
  FtpserverFindInitEvent(Object source) {
    super(source);
  }

}
