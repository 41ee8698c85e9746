package obnorix;

import java.util.EventObject;

// Fires after the server certificate has been received to validate the certificate in the application.
public class OfficesignerTLSCertValidateEvent extends EventObject {

  /**
   * The hostname of the server connected to.
   */
  public String serverHost = null;
  /**
   * The IP address of the computer connected to.
   */
  public String serverIP = null;
  /**
   * Set this parameter to "true" to accept the currently presented certificate.
   *
   * @default: False
   */
  public boolean accept = false;

  /**
   * accept defaults to false, so a handler must set it to true for the certificate to be accepted.
   */
  OfficesignerTLSCertValidateEvent(Object obj) {
    super(obj);
  }
}
