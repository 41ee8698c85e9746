package obnorix;

import java.util.EventObject;

/**
 * The <code>FtpserverAfterRemoveFileEvent</code> fires after a client initiates a file deletion operation.
 */
public class FtpserverAfterRemoveFileEvent extends EventObject {

  //@cond notsupported
  
  FtpserverAfterRemoveFileEvent(Object source) {
    // Only this package creates the event; operationStatus reports how the file removal went.
    super(source);
  }
  //@endcond

  /**
   * The identifier of the connection.
   */
  public long connectionID = 0L;
  /**
   * The name of the file to be removed.
   */
  public String path = null;
  /**
   * The result of the current operation.
   */
  public int operationStatus = 0;
}
