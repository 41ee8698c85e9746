package obnorix;

import java.util.EventObject;

/**
 * File removal for a full path, reporting success or failure in operationStatus.
 */
public class FtpserverRemoveFileEvent extends EventObject {
  /**
   * Connection Id
   * 
   * The connection identifier.
   */
  public long connectionID = 0;
  /**
   * File path
   * 
   * Full path to the file being removed.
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
   * Package-private, so listeners never create this event.
   */
  FtpserverRemoveFileEvent(Object source) {
    super(source);
  }

}
