package obnorix;

import java.util.EventObject;

public class DcauthwebserverSupercoreInterceptEvent extends EventObject {
  public int opId;
  public String id;
  public Object obj;

  /**
   * Package-private constructor; a null source makes EventObject throw IllegalArgumentException.
   */
  DcauthwebserverSupercoreInterceptEvent(Object source) {
    super(source);
  }
}
