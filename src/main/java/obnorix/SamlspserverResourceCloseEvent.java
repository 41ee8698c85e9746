package obnorix;

import java.util.EventObject;

/**
 * An event representing that resource should be finalized.
 */
public class SamlspserverResourceCloseEvent extends EventObject {

  /**
   * An id for the session.
   */
  public long connectionID = 0;

  /**
   * connectionID names the session whose resource is closed.
   */
  SamlspserverResourceCloseEvent(Object src) {
    super(src);
  }
}
