package obnorix;

import java.util.EventObject;

/**
 * Asks the caller to provide the PSK information for the handshake.
 */
public class ImapclientTLSPSKEvent extends EventObject {
  /**
   * Server host name.
   */
  public String host = null;

  /**
   * PSK hint sent by the server.
   */
  public String hint = null;



  /**
   * Package-private constructor; host and hint start as null until the client sets them.
   */
  ImapclientTLSPSKEvent(Object source) {
    super(source);
  }

}
