package obnorix;

import java.util.EventObject;

/**
 * The <code>DtlsserverTLSShutdownEvent</code> fires when a remote client notifies the component that it is going to shut down the TLS session.
 */
public class DtlsserverTLSShutdownEvent extends EventObject {

  //@cond notsupported
  
  DtlsserverTLSShutdownEvent(Object source) {
    // Package-private constructor; the source must be non-null because EventObject rejects null.
    super(source);
  }
  //@endcond

  /**
   * The ID of the connection as passed to the <code>BeginAcceptTLSSession</code> method.
   */
  public long connectionID = 0L;
}
