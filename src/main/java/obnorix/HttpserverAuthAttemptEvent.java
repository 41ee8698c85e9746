/*
 * Event carrying a connection ID, HTTP method, URI, authentication method, username and password,
 * with a mutable allow flag that defaults to false.
 */
package obnorix;

import java.util.EventObject;

public class HttpserverAuthAttemptEvent extends EventObject {
  public long connectionID = 0;
  public String HTTPMethod = null;
  public String URI = null;
  public String authMethod = null;
  public String username = null;
  public String password = null;
  public boolean allow = false;
  HttpserverAuthAttemptEvent(Object source) {
    super(source);
  }
}
