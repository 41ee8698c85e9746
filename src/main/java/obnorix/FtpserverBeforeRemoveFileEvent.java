package obnorix;

import java.util.EventObject;

/**
 * The <code>FtpserverBeforeRemoveFileEvent</code> fires before a client attempts deleting a file.
 */
public class FtpserverBeforeRemoveFileEvent extends EventObject {

  //@cond notsupported
  
  FtpserverBeforeRemoveFileEvent(Object source) {
    // Package-private constructor; action is read after the handler returns to decide whether the
    // file is deleted.
    super(source);
  }
  //@endcond

  /**
   * The identifier of the connection from which the attempt to delete a file originates. Use this parameter to identify clients that are connected to an embedded server, if more than one client is connected at the same time.
   */
  public long connectionID = 0L;
  /**
   * The file to delete.
   */
  public String path = null;
  /**
   * Use this parameter to confirm the operation.
   */
  public int action = 0;
}
