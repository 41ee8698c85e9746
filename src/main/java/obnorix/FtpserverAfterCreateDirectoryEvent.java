package obnorix;

import java.util.EventObject;

/**
 * The <code>FtpserverAfterCreateDirectoryEvent</code> fires after a client attempts to create a directory.
 */
public class FtpserverAfterCreateDirectoryEvent extends EventObject {

  //@cond notsupported
  
  FtpserverAfterCreateDirectoryEvent(Object source) {
    // Only this package creates the event; it fires after the attempt, so operationStatus holds
    // that attempt's result.
    super(source);
  }
  //@endcond

  /**
   * The identifier of the connection from which the attempt to create a directory originates. Use this parameter to identify clients that are connected to an embedded server, if more than one client is connected at the same time.
   */
  public long connectionID = 0L;
  /**
   * The requested directory name.
   */
  public String directory = null;
  /**
   * The result of the current operation.
   */
  public int operationStatus = 0;
}
