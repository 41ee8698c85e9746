package obnorix;

import java.util.EventObject;

/**
 * The <code>FtpclientTLSShutdownEvent</code> fires when an FTP server notifies the component that it is going to shut down the secure connection.
 */
public class FtpclientTLSShutdownEvent extends EventObject {

  //@cond notsupported
  
  FtpclientTLSShutdownEvent(Object source) {
    // Only this package creates the event; host names the server that is ending the session.
    super(source);
  }
  //@endcond

  /**
   * Contains remote server hostname.
   */
  public String host = null;
}
