package obnorix;

import java.util.EventObject;

/**
 * Event object for checking a TLS certificate on a connection. The accept field starts as false,
 * so the certificate counts as rejected unless a handler sets it.
 */
public class OcspserverTLSCertValidateEvent extends EventObject {

  /**
   * The ID of the connection that has caused the event.
   */
  public long connectionID = 0;

  /**
   * Specifies whether the certificate is accepted.
   */
  public boolean accept = false;

  /** package private constructor */
  OcspserverTLSCertValidateEvent(java.lang.Object source) {
    // EventObject throws on a null source.
    super(source);
  }
}
