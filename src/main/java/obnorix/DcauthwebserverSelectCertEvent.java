package obnorix;

import java.util.EventObject;

public class DcauthwebserverSelectCertEvent extends EventObject {
  public long connectionId;
  public String  commonName;
  public String  keyID;
  public String  keyUsage;
  public String  fingerprint;
  public String  storeType;

  /**
   * Package-private constructor, so only code in package obnorix creates this event.
   */
  DcauthwebserverSelectCertEvent(Object source) {
    super(source);
  }
}
