package obnorix;

import java.util.EventObject;

public class DcauthwebserverDisconnectEvent extends EventObject {
  public long connectionID;

  /**
   * Package-private constructor; EventObject rejects a null source with IllegalArgumentException.
   */
  DcauthwebserverDisconnectEvent(Object source) {
    super(source);
  }
}
