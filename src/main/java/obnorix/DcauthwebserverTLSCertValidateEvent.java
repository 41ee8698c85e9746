package obnorix;

import java.util.EventObject;

public class DcauthwebserverTLSCertValidateEvent extends EventObject {
  public long connectionID;
  /**
   * Public and writable: all listeners handle the same instance in turn.
   */
  public boolean accept;

  DcauthwebserverTLSCertValidateEvent(Object source) {
    super(source);
  }
}
