package obnorix;

import java.util.EventObject;

/**
 * Event object raised once a TLS handshake finishes. It carries only the connection ID.
 */
public class OcspserverTLSEstablishedEvent extends EventObject {

  /**
   * The ID of the connection that has caused the event.
   */
  public long connectionID = 0;

  /** package private constructor */
  OcspserverTLSEstablishedEvent(java.lang.Object source) {
    // EventObject throws on a null source.
    super(source);
  }
}
