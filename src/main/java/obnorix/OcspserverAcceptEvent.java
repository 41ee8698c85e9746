package obnorix;

import java.util.EventObject;

/**
 * Event object for an incoming connection. The handler writes the accept field, which starts as
 * false, so the connection counts as not accepted unless the handler sets it.
 */
public class OcspserverAcceptEvent extends EventObject {

  /**
   * The connecting client's IP address.
   */
  public String remoteAddress = null;

  /**
   * The connecting client's port number.
   */
  public int remotePort = 0;

  /**
   * Specifies whether the connection is accepted.
   */
  public boolean accept = false;

  /** package private constructor */
  OcspserverAcceptEvent(java.lang.Object source) {
    // EventObject throws on a null source.
    super(source);
  }
}
