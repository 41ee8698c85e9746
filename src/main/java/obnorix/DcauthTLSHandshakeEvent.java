package obnorix;

import java.util.EventObject;

public class DcauthTLSHandshakeEvent extends EventObject {
  public String host;
  /**
   * Writable by any listener; the value left after the last one stands.
   */
  public boolean abort;

  DcauthTLSHandshakeEvent(Object source) {
    super(source);
  }
}
