package obnorix;

import java.util.EventObject;

/**
 * An event representing a request for a URL.
 */
public class SamlspserverResourceRequestEvent extends EventObject {

  /**
   * An id for the session.
   */
  public long connectionID = 0;
  /**
   * The intercepted URL value.
   */
  public String URL = null;
  /**
   * Specifies whether the intercepted resource is protected or not.
   */
  public boolean resProtected = false;
  /**
   * Indicates whether the request should be processed by the server in a regular manner.
   */
  public boolean resSpecial = false;
  /**
   * Indicates the action to be applied to the request.
   */
  public int action = 0;

  /**
   * resProtected, resSpecial and action start false, false and 0 until set.
   */
  SamlspserverResourceRequestEvent(Object src) {
    super(src);
  }
}
