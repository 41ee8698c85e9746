package obnorix;

import java.util.EventObject;

// Fires during the TLS handshake.
public class OfficesignerTLSHandshakeEvent extends EventObject {

  /**
   * The hostname of the server connected to.
   */
  public String host = null;
  /**
   * Set this parameter to "true" to immediately close the connection.
   *
   * @default: False
   */
  public boolean abort = false;

  /**
   * Setting abort to true ends the handshake; default false.
   */
  OfficesignerTLSHandshakeEvent(Object obj) {
    super(obj);
  }
}
