package obnorix;

import java.util.EventObject;

public class DcauthwebserverKeySecretNeededEvent extends EventObject {
  public long connectionId;
  public String keyId;
  /**
   * Listeners share one event object, so the last write here stands.
   */
  public String  keySecret;

  DcauthwebserverKeySecretNeededEvent(Object source) {
    super(source);
  }
}
