package obnorix;

import java.util.EventObject;

/**
 * PSK lookup for the identity hint; the handler fills PSK and ciphersuite, and both stay null if
 * it does not.
 */
public class FtpserverTLSPSKEvent extends EventObject {
  /**
   * Connection ID
   * 
   * The connection ID identifies the connection on behalf of which the event is fired.
   * This value can be used for connection tracking.
   */
  public long connectionID = 0;
  /**
   * Identity hint
   * 
   * Identity hint provided with the request.
   */
  public String identity = null;
  /**
   * Pre-Shared Key
   * 
   * The pre-shared key assigned to the Identity value.
   */
  public String PSK = null;
  /**
   * Ciphersuite
   * 
   * The ciphersuite to use with this connection.
   */
  public String ciphersuite = null;

  /**
   * Package-private constructor; source passes to EventObject.
   */
  FtpserverTLSPSKEvent(Object source) {
    super(source);
  }

}
