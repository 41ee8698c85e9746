package obnorix;

import java.util.EventObject;

/**
 * Upload request for a path; restartAt gives the resume offset and append chooses appending over
 * overwriting. Result goes in operationStatus.
 */
public class FtpserverUploadFileEvent extends EventObject {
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
   * Indicates whether or not the file should be appended to.
   */
  public boolean append = false;
  /**
   * Operation Status
   * 
   * The implementation code indicating whether the operation was a success or a failure.
   */
  public int operationStatus = 0;

  /**
   * Package-private constructor; source is passed to EventObject.
   */
  FtpserverUploadFileEvent(Object source) {
    super(source);
  }

}
