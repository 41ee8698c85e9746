package obnorix;

import java.util.EventObject;

/**
 * The <code>FtpserverBeforeRenameFileEvent</code> fires before a client attempts file rename.
 */
public class FtpserverBeforeRenameFileEvent extends EventObject {

  //@cond notsupported
  
  FtpserverBeforeRenameFileEvent(Object source) {
    // Only this package creates the event; the handler sets action after seeing both the old and
    // the new path.
    super(source);
  }
  //@endcond

  /**
   * The identifier of the connection from which the attempt to rename a file originates. Use this parameter to identify clients that are connected to an embedded server, if more than one client is connected at the same time.
   */
  public long connectionID = 0L;
  /**
   * The old name of the file that needs to be renamed.
   */
  public String oldPath = null;
  /**
   * The new name the file must be renamed to.
   */
  public String newPath = null;
  /**
   * Use this parameter to confirm or deny the renaming attempt.
   */
  public int action = 0;
}
