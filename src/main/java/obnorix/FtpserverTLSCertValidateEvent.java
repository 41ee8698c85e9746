package obnorix;

import java.util.EventObject;

/**
 * Certificate check for a connection; accept starts false, so the handshake continues only if a
 * handler sets it to true.
 */
public class FtpserverTLSCertValidateEvent extends EventObject {
  /**
   * Connection ID
   * 
   * The connection ID identifies the connection on behalf of which the event is fired.
   * This value can be used for connection tracking.
   */
  public long connectionID = 0;
  /**
   * Continue handshaking
   * 
   * Indicates whether the handshake should continue.
   */
  public boolean accept = false;

  /**
   * Package-private constructor; source must be non-null.
   */
  FtpserverTLSCertValidateEvent(Object source) {
    super(source);
  }

}
