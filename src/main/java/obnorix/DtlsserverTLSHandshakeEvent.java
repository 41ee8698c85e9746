package obnorix;

import java.util.EventObject;

/**
 * The <code>DtlsserverTLSHandshakeEvent</code> fires when a remote client initiates a TLS handshake.
 */
public class DtlsserverTLSHandshakeEvent extends EventObject {

  //@cond notsupported
  
  DtlsserverTLSHandshakeEvent(Object source) {
    // Only this package constructs it; abort starts false, so the handshake goes on unless a
    // handler sets it.
    super(source);
  }
  //@endcond

  /**
   * Connection ID, as passed to the <code>BeginAcceptTLSSession</code> method.
   */
  public long connectionID = 0L;
  /**
   * Contains the server name passed by the client.
   */
  public String serverName = null;
  /**
   * Set this to True to abort the TLS handshake.
   */
  public boolean abort = false;
}
