package obnorix;

import java.util.EventObject;

/**
 * The <code>FtpserverAcceptEvent</code> fires when a new client connects to the server component.
 */
public class FtpserverAcceptEvent extends EventObject {

  //@cond notsupported
  
  FtpserverAcceptEvent(Object source) {
    // Only this package creates the event; accept starts false, so a connection is refused unless
    // a handler sets it.
    super(source);
  }
  //@endcond

  /**
   * The IP address from which the connection request originates.
   */
  public String remoteAddress = null;
  /**
   * The port from which the connection originates.
   */
  public int remotePort = 0;
  /**
   * Use this parameter to confirm whether the connection is allowed.
   */
  public boolean accept = false;
}
