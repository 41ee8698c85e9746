package obnorix;

import java.util.EventObject;

public class DcauthTLSShutdownEvent extends EventObject {
  public String host;

  /**
   * Package-private constructor; a null source is rejected by EventObject with
   * IllegalArgumentException.
   */
  DcauthTLSShutdownEvent(Object source) {
    super(source);
  }
}
