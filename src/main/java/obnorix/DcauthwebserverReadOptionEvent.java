package obnorix;

import java.util.EventObject;

public class DcauthwebserverReadOptionEvent extends EventObject {
  public long connectionId;
  public String name;
  public String  value;
  /**
   * Shared and mutable: each listener receives this same instance and may change it.
   */
  public boolean success;

  DcauthwebserverReadOptionEvent(Object source) {
    super(source);
  }
}
