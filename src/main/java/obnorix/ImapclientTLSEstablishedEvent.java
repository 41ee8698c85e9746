package obnorix;

import java.util.EventObject;

/**
 * Fired when secure connection is established.
 */
public class ImapclientTLSEstablishedEvent extends EventObject {
  /**
   * Server host name.
   */
  public String host = null;

  /**
   * TLS version employed.
   */
  public String version = null;

  /**
   * TLS cipher suite.
   */
  public String ciphersuite = null;

  /**
   * Unique session ID.
   */
  public byte[] connectionId = null;

  /**
   * Set this parameter to True to terminate connection.
   */
  public boolean abort = false;



  /**
   * Package-private constructor; abort starts false, and connectionId stays null until it is
   * assigned.
   */
  ImapclientTLSEstablishedEvent(Object source) {
    super(source);
  }

}
