package obnorix;

import java.util.EventObject;

public class DcauthwebserverTimestampRequestEvent extends EventObject {
  public String TSA;
  public String timestampRequest;
  public String  timestampResponse;
  /**
   * Shared and mutable: each listener sees what earlier listeners set here.
   */
  public boolean suppressDefault;

  DcauthwebserverTimestampRequestEvent(Object source) {
    super(source);
  }
}
