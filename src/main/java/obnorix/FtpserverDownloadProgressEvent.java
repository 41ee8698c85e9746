package obnorix;

import java.util.EventObject;

/**
 * Progress of an outgoing file; progress counts up toward total, for example 512 of 2048 is a
 * quarter sent.
 */
public class FtpserverDownloadProgressEvent extends EventObject {
  /**
   * Connection ID
   * 
   * The connection ID identifies the connection on behalf of which the event is fired.
   * This value can be used for connection tracking.
   */
  public long connectionID = 0;
  /**
   * File path
   * 
   * Full path of the file being sent.
   */
  public String path = null;
  /**
   * Amount sent
   */
  public long progress = 0;
  /**
   * Total amount to be sent
   */
  public long total = 0;

  /**
   * Package-private constructor; source is handed to EventObject.
   */
  FtpserverDownloadProgressEvent(Object source) {
    super(source);
  }

}
