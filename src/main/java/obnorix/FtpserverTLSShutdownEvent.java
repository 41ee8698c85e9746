package obnorix;

import java.util.EventObject;

/**
 * Carries only the connection ID when TLS shuts down.
 */
public class FtpserverTLSShutdownEvent extends EventObject {
  /**
   * Connection ID
   * 
   * The connection ID identifies the connection on behalf of which the event is fired.
   * This value can be used for connection tracking.
   */
  public long connectionID = 0;

  /**
   * Package-private; source must not be null.
   */
  FtpserverTLSShutdownEvent(Object source) {
    super(source);
  }

}
