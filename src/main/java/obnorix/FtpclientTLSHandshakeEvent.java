package obnorix;

import java.util.EventObject;

/**
 * The <code>FtpclientTLSHandshakeEvent</code> fires when FTPClient component initiates a secure connection with a server.
 */
public class FtpclientTLSHandshakeEvent extends EventObject {

  //@cond notsupported
  
  FtpclientTLSHandshakeEvent(Object source) {
    // Only this package creates the event; abort starts false, so the handshake goes on by
    // default.
    super(source);
  }
  //@endcond

  /**
   * Contains remote server hostname.
   */
  public String host = null;
  /**
   * Set this to true to abort the handshake.
   */
  public boolean abort = false;
}
