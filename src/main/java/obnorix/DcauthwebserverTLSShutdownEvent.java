package obnorix;

import java.util.EventObject;

public class DcauthwebserverTLSShutdownEvent extends EventObject {
  public long connectionID;

  /**
   * EventObject throws IllegalArgumentException if source is null; construction is
   * package-private.
   */
  DcauthwebserverTLSShutdownEvent(Object source) {
    super(source);
  }
}
