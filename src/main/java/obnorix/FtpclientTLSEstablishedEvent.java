package obnorix;

import java.util.EventObject;

/**
 * The <code>FtpclientTLSEstablishedEvent</code> fires when an FTP server confirms it has completed the secure connection handshake.
 */
public class FtpclientTLSEstablishedEvent extends EventObject {

  //@cond notsupported
  
  FtpclientTLSEstablishedEvent(Object source) {
    // Package-private constructor; setting abort drops the connection even after the handshake has
    // finished.
    super(source);
  }
  //@endcond

  /**
   * Contains remote server hostname.
   */
  public String host = null;
  /**
   * The version of the TLS protocol in use.
   */
  public String version = null;
  /**
   * The name of the cipher suite in use.
   */
  public String ciphersuite = null;
  /**
   * TLS session identifier.
   */
  public byte[] connectionId = null;
  /**
   * Use this parameter to abort the connection.
   */
  public boolean abort = false;
}
