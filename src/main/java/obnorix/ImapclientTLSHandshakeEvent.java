package obnorix;

import java.util.EventObject;

/**
 * This event traces TLS handshake messages exchanged by the server and the client.
 */
public class ImapclientTLSHandshakeEvent extends EventObject {
  /**
   * Server host name.
   */
  public String host = null;

  /**
   * Set this parameter to True to abort the handshake.
   */
  public boolean abort = false;



  /**
   * Package-private constructor; abort starts false, so the handshake continues unless a handler
   * sets it.
   */
  ImapclientTLSHandshakeEvent(Object source) {
    super(source);
  }

}
