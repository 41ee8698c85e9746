package obnorix;

import java.util.EventObject;

/**
 * TLS handshake carrying the host name the client sent; setting abort to true asks the component
 * to drop the connection.
 */
public class FtpserverTLSHandshakeEvent extends EventObject {
  /**
   * Connection ID
   * 
   * The connection ID identifies the connection on behalf of which the event is fired.
   * This value can be used for connection tracking.
   */
  public long connectionID = 0;
  /**
   * Host name
   * 
   * Host name submitted by the client.
   */
  public String serverName = null;
  /**
   * Abort connection
   * 
   * Indicates whether the connection should be aborted.
   */
  public boolean abort = false;

  /**
   * Package-private constructor; only this package creates it.
   */
  FtpserverTLSHandshakeEvent(Object source) {
    super(source);
  }

}
