package obnorix;

import java.util.EventObject;

/**
 * The <code>FtpserverBeforeDownloadFileEvent</code> fires before downloading a file from the server to client.
 */
public class FtpserverBeforeDownloadFileEvent extends EventObject {

  //@cond notsupported
  
  FtpserverBeforeDownloadFileEvent(Object source) {
    // Only this package creates the event; restartAt is the byte offset where a resumed download
    // starts.
    super(source);
  }
  //@endcond

  /**
   * The identifier of the connection from which the download request originates. Use this parameter to identify clients that are connected to an embedded server, if more than one client is connected at the same time.
   */
  public long connectionID = 0L;
  /**
   * The path to the file.
   */
  public String path = null;
  /**
   * The offset in the file to resume the transfer at.
   */
  public long restartAt = 0L;
  /**
   * Use this parameter to confirm the operation or to skip, restart or cancel it.
   */
  public int action = 0;
}
