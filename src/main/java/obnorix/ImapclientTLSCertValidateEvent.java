package obnorix;

import java.util.EventObject;

/**
 * This event allows the application to decide whether or not to accept a particular certificate.
 */
public class ImapclientTLSCertValidateEvent extends EventObject {
  /**
   * Server host name.
   */
  public String serverHost = null;

  /**
   * The IP address of the server the data are coming from.
   */
  public String serverIP = null;

  /**
   * Controls whether the certificate is accepted.
   */
  public boolean accept = false;



  /**
   * Package-private constructor; accept starts false, so the certificate is declined unless a
   * handler sets it to true.
   */
  ImapclientTLSCertValidateEvent(Object source) {
    super(source);
  }

}
