package obnorix;

import java.util.EventObject;

/**
 * Event object for the TLS PSK step of the OCSP manager. Both fields are public and start as null
 * until the event source fills them in.
 */
public class OcspmanagerTLSPSKEvent extends EventObject {

  /**
   * The host name.
   */
  public String host = null;

  /**
   * The PSK identity hint.
   */
  public String hint = null;

  /** package private constructor */
  OcspmanagerTLSPSKEvent(java.lang.Object source) {
    // EventObject rejects a null source, so the creator must pass a non-null one.
    super(source);
  }
}
