package obnorix;

import java.util.EventObject;

/**
 * The <code>DtlsserverPlainDataEvent</code> contains data received from a remote TLS party.
 */
public class DtlsserverPlainDataEvent extends EventObject {

  //@cond notsupported
  
  DtlsserverPlainDataEvent(Object source) {
    // Package-private: only classes in this package create the event. EventObject rejects a null
    // source.
    super(source);
  }
  //@endcond

  /**
   * Connection ID, as passed to the <code>BeginAcceptTLSSession</code> method.
   */
  public long connectionID = 0L;

  /**
   * Contains plaintext data, as transferred by the TLS layer.
   */
  public byte[] buffer = null;
}
