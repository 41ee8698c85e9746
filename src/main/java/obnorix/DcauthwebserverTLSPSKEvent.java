package obnorix;

import java.util.EventObject;

public class DcauthwebserverTLSPSKEvent extends EventObject {
  public long connectionID;
  public String identity;
  /**
   * Listeners share this instance, so what the last one writes here stands.
   */
  public String  PSK;
  public String  ciphersuite;

  DcauthwebserverTLSPSKEvent(Object source) {
    super(source);
  }
}
