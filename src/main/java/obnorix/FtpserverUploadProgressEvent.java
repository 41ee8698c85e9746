package obnorix;

import java.util.EventObject;

/**
 * Progress of an incoming file; progress counts toward total, for example 1000 of 4000 is a
 * quarter received.
 */
public class FtpserverUploadProgressEvent extends EventObject {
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
   * Full path of the file being received.
   */
  public String path = null;
  /**
   * Amount received
   */
  public long progress = 0;
  /**
   * Total amount to be received
   */
  public long total = 0;

  /**
   * Package-private; only code in this package creates it.
   */
  FtpserverUploadProgressEvent(Object source) {
    super(source);
  }

}
