package obnorix;

import java.util.EventObject;

/**
  This event is fired when a new TLS session starts.
*/
public class TspserverTLSHandshakeEvent extends EventObject {
  /**
   * The unique identifier of the connection. 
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
   * The abort field starts false, so the handshake continues unless a handler sets it to true.
   */
  TspserverTLSHandshakeEvent(Object source) {
    super(source);
    connectionID = 0;
    serverName = null;
    abort = false;

  }
}
