package obnorix;

import java.util.EventObject;

public class DcauthwebserverPasswordNeededEvent extends EventObject {
  public String neededFor;
  public String id;
  public String  password;
  /**
   * Public and writable; every listener sees what earlier listeners set here.
   */
  public boolean cancel;

  DcauthwebserverPasswordNeededEvent(Object source) {
    super(source);
  }
}
