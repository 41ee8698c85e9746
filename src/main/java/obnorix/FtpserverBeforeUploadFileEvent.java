package obnorix;

import java.util.EventObject;

/**
 * Raised before an upload. restartAt and append describe how the file is written, and action holds
 * the handler's decision.
 */
public class FtpserverBeforeUploadFileEvent extends EventObject {
  /**
   * Connection Id
   * 
   * The connection identifier.
   */
  public long connectionID = 0;
  /**
   * File path
   * 
   * Full path to the file being uploaded.
   */
  public String path = null;
  /**
   * Restart offset
   * 
   * Offset from which the upload is resumed.
   */
  public long restartAt = 0;
  /**
   * Append file
   * 
   * Indicates whether or not the file should be appended.
   */
  public boolean append = false;
  /**
   * Action to take on the request.
   */
  public int action = 0;

  /**
   * Package-private, so listeners never build this event themselves.
   */
  FtpserverBeforeUploadFileEvent(Object source) {
    super(source);
  }

}
