package obnorix;

import java.util.EventObject;

/**
 * Carries only the connection ID of the client that disconnected.
 */
public class FtpserverDisconnectEvent extends EventObject {
  /**
   * Connection ID
   * 
   * The connection ID identifies the connection on behalf of which the event is fired.
   * This value can be used for connection tracking.
   */
  public long connectionID = 0;

  /**
   * Package-private; EventObject rejects a null source.
   */
  FtpserverDisconnectEvent(Object source) {
    super(source);
  }

}
