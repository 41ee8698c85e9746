package obnorix;

import java.util.EventObject;

public class DcauthwebserverParameterReceivedEvent extends EventObject {
  public long connectionId;
  public String name;
  public String value;

  /**
   * EventObject rejects a null source, throwing IllegalArgumentException.
   */
  DcauthwebserverParameterReceivedEvent(Object source) {
    super(source);
  }
}
