package obnorix;

import java.util.EventObject;

/**
 * Event object for a PSK request. The handler writes the secret key into PSK, which starts as
 * null, and reads the identity and the negotiated ciphersuite.
 */
public class OcspserverTLSPSKEvent extends EventObject {

  /**
   * The ID of the connection that has caused the event.
   */
  public long connectionID = 0;

  /**
   * Determines the PSK identity.
   */
  public String identity = null;

  /**
   * Pass the secret key out of this parameter.
   */
  public String PSK = null;

  /**
   * Ciphersuite negotiated during the handshake.
   */
  public String ciphersuite = null;

  /** package private constructor */
  OcspserverTLSPSKEvent(java.lang.Object source) {
    // EventObject throws on a null source.
    super(source);
  }
}
