package obnorix;

import java.util.EventObject;

/**
 * The <code>FtpserverAfterRemoveDirectoryEvent</code> fires after a client initiates directory delete operation.
 */
public class FtpserverAfterRemoveDirectoryEvent extends EventObject {

  //@cond notsupported
  
  FtpserverAfterRemoveDirectoryEvent(Object source) {
    // Package-private constructor; connectionID identifies which client asked for the removal.
    super(source);
  }
  //@endcond

  /**
   * The identifier of the connection.
   */
  public long connectionID = 0L;
  /**
   * The name of the directory to be removed.
   */
  public String directory = null;
  /**
   * The result of the current operation.
   */
  public int operationStatus = 0;
}
