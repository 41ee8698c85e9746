package obnorix;

import java.util.EventObject;

// Fires when the connection is terminated.
public class OfficesignerTLSShutdownEvent extends EventObject {

  /**
   * The hostname of the SSL/TLS server.
   */
  public String host = null;

  /**
   * Only this package creates instances; host starts null.
   */
  OfficesignerTLSShutdownEvent(Object obj) {
    super(obj);
  }
}
