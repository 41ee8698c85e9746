package obnorix;

import java.util.EventObject;

/**
 * An event representing the assertion has been received.
 */
public class SamlspserverAssertionReceivedEvent extends EventObject {

  /**
   * An id for the session.
   */
  public long connectionID = 0;
  /**
   * Indicates how the assertion has been received by the service provider.
   */
  public int assertionOrigin = 0;
  /**
   * The received assertion content.
   */
  public String content = null;

  /**
   * connectionID links this assertion to the session of the connect event.
   */
  SamlspserverAssertionReceivedEvent(Object src) {
    super(src);
  }
}
