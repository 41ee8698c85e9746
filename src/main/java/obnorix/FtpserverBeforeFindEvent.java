package obnorix;

import java.util.EventObject;

/**
 * The <code>FtpserverBeforeFindEvent</code> fires before server scans a directory for search results of various nature (listing, size calculating etc.)
 */
public class FtpserverBeforeFindEvent extends EventObject {

  //@cond notsupported
  
  FtpserverBeforeFindEvent(Object source) {
    // Package-private constructor; the handler sets action before the server scans the directory.
    super(source);
  }
  //@endcond

  /**
   * The identifier of the connection from which the search request originates. Use this parameter to identify clients that are connected to an embedded server, if more than one client is connected at the same time.
   */
  public long connectionID = 0L;
  /**
   * The directory to search in.
   */
  public String directory = null;
  /**
   * Use this parameter to confirm the operation.
   */
  public int action = 0;
}
