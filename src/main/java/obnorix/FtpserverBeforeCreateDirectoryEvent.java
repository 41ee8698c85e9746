package obnorix;

import java.util.EventObject;

/**
 * The <code>FtpserverBeforeCreateDirectoryEvent</code> fires before a client attempts to create a directory.
 */
public class FtpserverBeforeCreateDirectoryEvent extends EventObject {

  //@cond notsupported
  
  FtpserverBeforeCreateDirectoryEvent(Object source) {
    // Package-private constructor; action lets a handler confirm, deny or take over the directory
    // creation.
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
   * Use this parameter to confirm or deny or override the creation attempt.
   */
  public int action = 0;
}
