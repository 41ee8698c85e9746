package obnorix;

import java.util.EventObject;

/**
 * An event representing that service provider session is closed.
 */
public class SamlspserverSessionClosedEvent extends EventObject {

  /**
   * An id for the session.
   */
  public long connectionID = 0;

  /**
   * connectionID names the closed session.
   */
  SamlspserverSessionClosedEvent(Object src) {
    super(src);
  }
}
