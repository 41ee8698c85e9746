package obnorix;

import java.util.EventObject;

/**
 * Raised once a file has been sent to the client, pairing with the download-begin event.
 */
public class FtpserverDownloadEndEvent extends EventObject {
  /**
   * Connection ID
   * 
   * The connection ID identifies the connection on behalf of which the event is fired.
   * This value can be used for connection tracking.
   */
  public long connectionID = 0;
  /**
   * Full path to the file that has been sent to the client.
   */
  public String path = null;

  /**
   * Package-private constructor; source must be non-null for EventObject.
   */
  FtpserverDownloadEndEvent(Object source) {
    super(source);
  }

}
