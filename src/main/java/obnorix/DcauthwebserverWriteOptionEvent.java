package obnorix;

import java.util.EventObject;

public class DcauthwebserverWriteOptionEvent extends EventObject {
  public long connectionId;
  public String name;
  public String value;

  /**
   * Package-private constructor, so only classes in package obnorix create this event.
   */
  DcauthwebserverWriteOptionEvent(Object source) {
    super(source);
  }
}
