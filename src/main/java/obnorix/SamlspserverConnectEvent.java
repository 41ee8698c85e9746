package obnorix;

import java.util.EventObject;

/**
 * An event representing the session has been initiated.
 */
public class SamlspserverConnectEvent extends EventObject {

  /**
   * An id for the session.
   */
  public long connectionId = 0;
  /**
   * The session address value.
   */
  public String remoteAddress = null;
  /**
   * The session port value.
   */
  public int remotePort = 0;

  /**
   * Raised when a session starts. connectionId identifies it in later events.
   */
  SamlspserverConnectEvent(Object src) {
    super(src);
  }
}
