package obnorix;

import java.util.EventObject;

/**
 * The <code>DtlsserverTLSPSKEvent</code> fires when a remote client initiates a Pre Shared Key TLS handshake.
 */
public class DtlsserverTLSPSKEvent extends EventObject {

  //@cond notsupported
  
  DtlsserverTLSPSKEvent(Object source) {
    // Package-private constructor; PSK and ciphersuite start null and are meant to be filled in by
    // the handler.
    super(source);
  }
  //@endcond

  /**
   * Connection ID, as passed to the <code>BeginAcceptTLSSession</code> method.
   */
  public long connectionID = 0L;
  /**
   * Contains PSK identity.
   */
  public String identity = null;
  /**
   * Use this parameter to supply the Pre Shared Key.
   */
  public String PSK = null;
  /**
   * Use this parameter to supply the ciphersuite to use.
   */
  public String ciphersuite = null;
}
