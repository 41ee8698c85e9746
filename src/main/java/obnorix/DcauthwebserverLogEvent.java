package obnorix;

import java.util.EventObject;

public class DcauthwebserverLogEvent extends EventObject {
  public long connectionId;
  public int logType;
  public String details;

  /**
   * Package-private constructor; a null source throws IllegalArgumentException from EventObject.
   */
  DcauthwebserverLogEvent(Object source) {
    super(source);
  }
}
