package obnorix;

import java.util.EventObject;

/**
 * Download request for a path, with restartAt giving the resume offset; 0 means from the start.
 */
public class FtpserverDownloadFileEvent extends EventObject {
  /**
   * Connection Id
   * 
   * The connection identifier.
   */
  public long connectionID = 0;
  /**
   * File path
   * 
   * Full path to the file to download.
   */
  public String path = null;
  /**
   * Restart offset
   * 
   * Offset from which the download is resumed.
   */
  public long restartAt = 0;
  /**
   * Operation Status
   * 
   * The implementation code indicating whether the operation was a success or a
   * failure.
   */
  public int operationStatus = 0;

  /**
   * Package-private, so only the component fires this event.
   */
  FtpserverDownloadFileEvent(Object source) {
    super(source);
  }

}
