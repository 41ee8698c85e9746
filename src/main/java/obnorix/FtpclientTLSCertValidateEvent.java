package obnorix;

import java.util.EventObject;

/**
 * The <code>FtpclientTLSCertValidateEvent</code> fires after the client receives the server certificate, to let the application decide whether to accept it.
 */
public class FtpclientTLSCertValidateEvent extends EventObject {

  //@cond notsupported
  
  FtpclientTLSCertValidateEvent(Object source) {
    // Only this package creates the event; accept starts false, so the certificate is refused
    // unless a handler sets it.
    super(source);
  }
  //@endcond

  /**
   * The hostname of the remote side.
   */
  public String serverHost = null;
  /**
   * The IP address of the remote system.
   */
  public String serverIP = null;
  /**
   * Use this parameter to indicate whether you wish the server certificate to be accepted.
   */
  public boolean accept = false;
}
