package obnorix;

import java.util.EventObject;

/**
 * The <code>FtpserverBeforeRemoveDirectoryEvent</code> fires before a client attempts to delelte a directory.
 */
public class FtpserverBeforeRemoveDirectoryEvent extends EventObject {

  //@cond notsupported
  
  FtpserverBeforeRemoveDirectoryEvent(Object source) {
    // Only this package creates the event; a handler sets action to allow or refuse removing the
    // directory.
    super(source);
  }
  //@endcond

  /**
   * The identifier of the connection from which the attempt to delete a directory originates. Use this parameter to identify clients that are connected to an embedded server, if more than one client is connected at the same time.
   */
  public long connectionID = 0L;
  /**
   * The directory to remove.
   */
  public String directory = null;
  /**
   * Use this parameter to confirm or deny the deletion attempt.
   */
  public int action = 0;
}
