package obnorix;

import java.util.EventObject;

// Fires after successful TLS handshake completion.
public class OfficesignerTLSEstablishedEvent extends EventObject {

  /**
   * The hostname of the server connected to.
   */
  public String host = null;
  /**
   * The version of the SSL/TLS protocol used.
   */
  public String version = null;
  /**
   * The name of the ciphersuite used.
   */
  public String ciphersuite = null;
  /**
   * The ID of the current connection.
   */
  public byte[] connectionId = null;
  /**
   * Set this parameter to True to immediately close the connection.
   *
   * @default: False
   */
  public boolean abort = false;

  /**
   * Setting abort to true closes the connection right after the handshake.
   */
  OfficesignerTLSEstablishedEvent(Object obj) {
    super(obj);
  }
}
