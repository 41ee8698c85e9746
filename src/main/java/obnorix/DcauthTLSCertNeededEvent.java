package obnorix;

import java.util.EventObject;

public class DcauthTLSCertNeededEvent extends EventObject {
  public String host;
  public String CANames;

  /**
   * A null source makes the EventObject constructor throw IllegalArgumentException.
   */
  DcauthTLSCertNeededEvent(Object source) {
    super(source);
  }
}
