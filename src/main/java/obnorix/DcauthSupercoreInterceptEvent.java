package obnorix;

import java.util.EventObject;

public class DcauthSupercoreInterceptEvent extends EventObject {
  public int opId;
  public String id;
  public Object obj;

  /**
   * Package-private constructor, so only classes in package obnorix create this event.
   */
  DcauthSupercoreInterceptEvent(Object source) {
    super(source);
  }
}
