package obnorix;

import java.util.EventObject;

/**
 * The <code>FtpclientTLSPSKEvent</code> is fired when the FTPClient component expects to supply a Pre-Shared Key to the remote side.
 */
public class FtpclientTLSPSKEvent extends EventObject {

  //@cond notsupported
  
  FtpclientTLSPSKEvent(Object source) {
    // Package-private constructor; hint names the key the server expects the client to use.
    super(source);
  }
  //@endcond

  /**
   * Contains remote server hostname.
   */
  public String host = null;
  /**
   * This parameter refers the client to the name of the Pre-Shared Key (PSK) it should use for securing the session.
   */
  public String hint = null;
}
