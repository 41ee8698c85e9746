package obnorix;

import java.util.EventObject;

/**
 * Event object for a new client connection. The connectionID here is what ties later events for
 * the same connection together.
 */
public class OcspserverConnectEvent extends EventObject {

  /**
   * The connection ID. Use this ID to match individual client connections.
   */
  public long connectionID = 0;

  /**
   * The connecting client's IP address.
   */
  public String remoteAddress = null;

  /**
   * The connecting client's port number.
   */
  public int remotePort = 0;

  /** package private constructor */
  OcspserverConnectEvent(java.lang.Object source) {
    // EventObject throws on a null source.
    super(source);
  }
}
