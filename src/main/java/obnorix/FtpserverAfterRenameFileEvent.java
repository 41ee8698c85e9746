package obnorix;

import java.util.EventObject;

/**
 * The <code>FtpserverAfterRenameFileEvent</code> fires after a client requests file rename.
 */
public class FtpserverAfterRenameFileEvent extends EventObject {

  //@cond notsupported
  
  FtpserverAfterRenameFileEvent(Object source) {
    // Package-private constructor; oldPath and newPath both refer to the rename that was just
    // attempted.
    super(source);
  }
  //@endcond

  /**
   * The identifier of the connection.
   */
  public long connectionID = 0L;
  /**
   * The old name of the file.
   */
  public String oldPath = null;
  /**
   * The new name the file must be renamed to.
   */
  public String newPath = null;
  /**
   * The result of the current operation.
   */
  public int operationStatus = 0;
}
