package obnorix;

import java.util.EventObject;

/**
 * Event object for a closed TLS session on a connection.
 */
public class OcspserverTLSShutdownEvent extends EventObject {

  /**
   * The ID of the connection that has caused the event.
   */
  public long connectionID = 0;

  /** package private constructor */
  OcspserverTLSShutdownEvent(java.lang.Object source) {
    // EventObject throws on a null source.
    super(source);
  }
}
