package obnorix;

import java.util.EventObject;

/**
 * Fired when the secure channel is terminated.
 */
public class ImapclientTLSShutdownEvent extends EventObject {
  /**
   * Server host name.
   */
  public String host = null;



  /**
   * Package-private constructor; host starts as null until the client assigns it.
   */
  ImapclientTLSShutdownEvent(Object source) {
    super(source);
  }

}
