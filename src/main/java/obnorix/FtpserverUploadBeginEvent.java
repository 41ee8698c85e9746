package obnorix;

import java.util.EventObject;

/**
 * Raised when receiving a file starts; it carries the connection and target path.
 */
public class FtpserverUploadBeginEvent extends EventObject {
  /**
   * Connection ID
   * 
   * The connection ID identifies the connection on behalf of which the event is fired.
   * This value can be used for connection tracking.
   */
  public long connectionID = 0;
  /**
   * Full path to the file being uploaded.
   */
  public String path = null;

  /**
   * Package-private constructor; EventObject rejects a null source.
   */
  FtpserverUploadBeginEvent(Object source) {
    super(source);
  }

}
