package obnorix;

import java.util.EventObject;

// Fires when the server requests a client certificate from the component.
public class OfficesignerTLSCertNeededEvent extends EventObject {

  /**
   * The hostname of the server connected to.
   */
  public String host = null;
  /**
   * CA certificate subject data provided by the server.
   */
  public String CANames = null;

  /**
   * Package-private constructor; host and CANames start null.
   */
  OfficesignerTLSCertNeededEvent(Object obj) {
    super(obj);
  }
}
