package obnorix;

import java.util.EventObject;

public class DcauthwebserverTLSHandshakeEvent extends EventObject {
  public long connectionID;
  public String serverName;
  /**
   * Public and non-final, so any listener may overwrite this shared value.
   */
  public boolean abort;

  DcauthwebserverTLSHandshakeEvent(Object source) {
    super(source);
  }
}
