package obnorix;

import java.util.EventObject;

public class DcauthwebserverConnectEvent extends EventObject {
  public long connectionID;
  public String remoteAddress;
  public int remotePort;

  /**
   * Package-private constructor: only code in package obnorix can raise this event.
   */
  DcauthwebserverConnectEvent(Object source) {
    super(source);
  }
}
