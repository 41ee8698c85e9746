package obnorix;

import java.util.EventObject;

/**
 * Raised when sending a file starts; it carries only the connection and the path.
 */
public class FtpserverDownloadBeginEvent extends EventObject {
  /**
   * Connection ID
   * 
   * The connection ID identifies the connection on behalf of which the event is fired.
   * This value can be used for connection tracking.
   */
  public long connectionID = 0;
  /**
   * Full path to the file being sent to the client.
   */
  public String path = null;

  /**
   * Package-private constructor; only this package creates the event.
   */
  FtpserverDownloadBeginEvent(Object source) {
    super(source);
  }

}
