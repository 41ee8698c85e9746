package obnorix;

import java.util.EventObject;

/**
 * The <code>FtpserverAfterChangeDirectoryEvent</code> fires after a client attempts to change current directory.
 */
public class FtpserverAfterChangeDirectoryEvent extends EventObject {

  //@cond notsupported
  
  FtpserverAfterChangeDirectoryEvent(Object source) {
    // Package-private constructor; operationStatus reports the result, and a handler can use
    // connectionID to tell clients apart.
    super(source);
  }
  //@endcond

  /**
   * The identifier of the connection from which the attempt to change current directory originates. Use this parameter to identify clients that are connected to an embedded server, if more than one client is connected at the same time.
   */
  public long connectionID = 0L;
  /**
   * The directory where the client tries to move.
   */
  public String directory = null;
  /**
   * The result of the current operation.
   */
  public int operationStatus = 0;
}
