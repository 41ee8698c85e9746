package obnorix;

import java.util.EventObject;

/**
 * Raised when a client connects, carrying its address and source port; port defaults to 0 until
 * filled.
 */
public class FtpserverConnectEvent extends EventObject {
  /**
   * Connection ID
   * 
   * The connection ID identifies the connection on behalf of which the event is fired.
   * This value can be used for connection tracking.
   */
  public long connectionID = 0;
  /**
   * Remote address
   * 
   * Host address of the connecting client.
   */
  public String remoteAddress = null;
  /**
   * Remote port
   * 
   * Port the connecting client is initiating the connection from.
   */
  public int port = 0;

  /**
   * Package-private, so the event is always built inside this package.
   */
  FtpserverConnectEvent(Object source) {
    super(source);
  }

}
