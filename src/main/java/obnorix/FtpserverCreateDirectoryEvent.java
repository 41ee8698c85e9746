package obnorix;

import java.util.EventObject;

/**
 * Reports directory creation for a connection; operationStatus carries the implementation's
 * success or failure code.
 */
public class FtpserverCreateDirectoryEvent extends EventObject {
  /**
   * Connection ID
   * 
   * The connection ID identifies the connection on behalf of which the event is fired.
   * This value can be used for connection tracking.
   */
  public long connectionID = 0;
  /**
   * Folder name
   * 
   * Path to the folder to be created.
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
   * Package-private constructor; source is passed straight to EventObject.
   */
  FtpserverCreateDirectoryEvent(Object source) {
    super(source);
  }

}
