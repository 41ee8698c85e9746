package obnorix;

import java.util.EventObject;

public class DcauthTLSCertValidateEvent extends EventObject {
  public String serverHost;
  public String serverIP;
  /**
   * Listeners share this one event object, so a later listener sees earlier writes.
   */
  public boolean accept;

  DcauthTLSCertValidateEvent(Object source) {
    super(source);
  }
}
