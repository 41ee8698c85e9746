package obnorix;

import java.util.EventObject;

/**
 * Raised once an uploaded file has been received, pairing with the upload-begin event.
 */
public class FtpserverUploadEndEvent extends EventObject {
  /**
   * Connection ID
   * 
   * The connection ID identifies the connection on behalf of which the event is fired.
   * This value can be used for connection tracking.
   */
  public long connectionID = 0;
  /**
   * Full path to the file that has been uploaded.
   */
  public String path = null;

  /**
   * Package-private, so listeners only receive this event.
   */
  FtpserverUploadEndEvent(Object source) {
    super(source);
  }

}
