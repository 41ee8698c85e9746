package obnorix;

import java.util.EventObject;

/**
 * The <code>FtpserverBeforeChangeDirectoryEvent</code> fires before a client attempts to change current directory.
 */
public class FtpserverBeforeChangeDirectoryEvent extends EventObject {

  //@cond notsupported
  
  FtpserverBeforeChangeDirectoryEvent(Object source) {
    // Only this package creates the event; a handler sets action to decide what happens to the
    // directory change.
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
   * Use this parameter to confirm the attempt.
   */
  public int action = 0;
}
