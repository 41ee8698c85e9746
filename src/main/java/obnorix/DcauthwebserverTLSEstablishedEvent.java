package obnorix;

import java.util.EventObject;

public class DcauthwebserverTLSEstablishedEvent extends EventObject {
  public long connectionID;

  /**
   * Only classes in package obnorix construct this event; source must be non-null.
   */
  DcauthwebserverTLSEstablishedEvent(Object source) {
    super(source);
  }
}
