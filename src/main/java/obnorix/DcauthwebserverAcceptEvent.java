package obnorix;

import java.util.EventObject;

public class DcauthwebserverAcceptEvent extends EventObject {
  public String remoteAddress;
  public int remotePort;
  /**
   * Public and non-final, so every listener may overwrite this shared value.
   */
  public boolean accept;

  DcauthwebserverAcceptEvent(Object source) {
    super(source);
  }
}
