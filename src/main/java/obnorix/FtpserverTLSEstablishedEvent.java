package obnorix;

import java.util.EventObject;

/**
 * Carries only the connection ID once TLS is established on it.
 */
public class FtpserverTLSEstablishedEvent extends EventObject {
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
  FtpserverTLSEstablishedEvent(Object source) {
    super(source);
  }

}
