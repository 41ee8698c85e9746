package obnorix;

import java.util.EventObject;

/**
 * The <code>DtlsserverTLSCertValidateEvent</code> fires when the client certificate of a remote TLS party is validated.
 */
public class DtlsserverTLSCertValidateEvent extends EventObject {

  //@cond notsupported
  
  DtlsserverTLSCertValidateEvent(Object source) {
    // Only this package creates the event; accept starts false, so a handler must set it to take
    // the certificate.
    super(source);
  }
  //@endcond

  /**
   * Connection ID, as passed to the <code>BeginAcceptTLSSession</code> method.
   */
  public long connectionID = 0L;
  /**
   * Set this to true to accept a certificate.
   */
  public boolean accept = false;
}
