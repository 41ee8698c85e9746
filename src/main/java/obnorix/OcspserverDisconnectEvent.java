package obnorix;

import java.util.EventObject;

/**
 * Event object for a closed client connection, identified only by its connection ID.
 */
public class OcspserverDisconnectEvent extends EventObject {

  /**
   * The connection ID.
   */
  public long connectionID = 0;

  /** package private constructor */
  OcspserverDisconnectEvent(java.lang.Object source) {
    // EventObject throws on a null source.
    super(source);
  }
}
