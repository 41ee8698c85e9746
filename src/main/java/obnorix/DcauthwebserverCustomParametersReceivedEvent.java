package obnorix;

import java.util.EventObject;

public class DcauthwebserverCustomParametersReceivedEvent extends EventObject {
  public long connectionId;
  public String value;

  /**
   * A null source makes EventObject throw IllegalArgumentException before any field is set.
   */
  DcauthwebserverCustomParametersReceivedEvent(Object source) {
    super(source);
  }
}
