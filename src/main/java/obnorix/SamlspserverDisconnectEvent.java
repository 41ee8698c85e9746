package obnorix;

import java.util.EventObject;

/**
 * An event representing the session has been closed.
 */
public class SamlspserverDisconnectEvent extends EventObject {

  /**
   * An id for the session.
   */
  public long connectionID = 0;

  /**
   * connectionID matches the earlier connect event.
   */
  SamlspserverDisconnectEvent(Object src) {
    super(src);
  }
}
