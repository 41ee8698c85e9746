package obnorix;

import java.util.EventObject;

public class DcauthwebserverAuthAttemptEvent extends EventObject {
  public long connectionID;
  public String HTTPMethod;
  public String URI;
  public String authMethod;
  public String username;
  public String password;
  /**
   * All listeners receive this same object; a later write replaces an earlier one.
   */
  public boolean allow;

  DcauthwebserverAuthAttemptEvent(Object source) {
    super(source);
  }
}
