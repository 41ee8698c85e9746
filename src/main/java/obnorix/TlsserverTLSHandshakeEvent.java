package obnorix;

import java.util.EventObject;

/**
  This event is fired when a new TLS session starts.
*/
public class TlsserverTLSHandshakeEvent extends EventObject {
  /**
   * The unique identifier of the current connection. This identifier is assigned by the class. Use it if you need to retrieve connection-specific information from the Connections collection.
   *
   */
  public long connectionID;

  /**
   * The server hostname as indicated by the TLS client via the TLS server name indication extension. 
   *
   */
  public String serverName;

  /**
   * Set this parameter to true if the TLS handshake shall be aborted. 
   *
   */
  public boolean abort;


  /**
   * The abort field starts false, so the handshake goes on unless a handler sets it to true. The
   * serverName field stays null until it is filled.
   */
  TlsserverTLSHandshakeEvent(Object source) {
    super(source);
    connectionID = 0;
    serverName = null;
    abort = false;

  }
}
