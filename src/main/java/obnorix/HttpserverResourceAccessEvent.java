/*
 * Event with connection ID, HTTP method and URI, a writable allow flag that starts false, and a
 * redirect URI that starts null.
 */
package obnorix;

import java.util.EventObject;

public class HttpserverResourceAccessEvent extends EventObject {
  public long connectionID = 0;
  public String HTTPMethod = null;
  public String URI = null;
  public boolean allow = false;
  public String redirectURI = null;
  HttpserverResourceAccessEvent(Object source) {
    super(source);
  }
}
