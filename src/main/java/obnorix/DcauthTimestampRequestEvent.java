package obnorix;

import java.util.EventObject;

public class DcauthTimestampRequestEvent extends EventObject {
  public String TSA;
  public String timestampRequest;
  public String timestampResponse;
  /**
   * Shared and mutable: each listener sees what earlier listeners left here.
   */
  public boolean suppressDefault;

  DcauthTimestampRequestEvent(Object source) {
    super(source);
  }
}
