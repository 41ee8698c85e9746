package obnorix;

import java.util.EventObject;

public class DcauthwebserverErrorEvent extends EventObject {
  public int errorCode;
  public String description;
  public long connectionID;

  /**
   * Only classes in package obnorix can construct this event; source must be non-null.
   */
  DcauthwebserverErrorEvent(Object source) {
    super(source);
  }
}
