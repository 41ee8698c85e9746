package obnorix;

import java.util.EventObject;

/**
 * The <code>DtlsserverTLSEstablishedEvent</code> fires when the TLS handshake with a remote party has been completed.
 */
public class DtlsserverTLSEstablishedEvent extends EventObject {

  //@cond notsupported
  
  DtlsserverTLSEstablishedEvent(Object source) {
    // Package-private constructor; EventObject throws IllegalArgumentException when source is
    // null.
    super(source);
  }
  //@endcond

  /**
   * The ID of the connection as passed to the <code>BeginAcceptTLSSession</code> method.
   */
  public long connectionID = 0L;
}
