package obnorix;

import java.util.EventObject;

/**
 * Rename from oldPath to newPath, with the result code in operationStatus.
 */
public class FtpserverRenameFileEvent extends EventObject {
  /**
   * Connection Id
   * 
   * The connection identifier.
   */
  public long connectionID = 0;
  /**
   * Current path of the file.
   */
  public String oldPath = null;
  /**
   * New path of the file.
   */
  public String newPath = null;
  /**
   * Operation Status
   * 
   * The implementation code indicating whether the operation was a success or a
   * failure.
   */
  public int operationStatus = 0;

  /**
   * Package-private constructor; source is handed to EventObject.
   */
  FtpserverRenameFileEvent(Object source) {
    super(source);
  }

}
