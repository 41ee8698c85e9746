/*
 * Holds an HTTP method name and URI for one access check, with an allow flag and a redirect URI as
 * writable results.
 */
package obnorix;

import java.util.EventObject;

public class WebdavserverResourceAccessEvent extends EventObject {
  public long connectionID = 0L;

  public String HTTPMethod = null;

  public String URI = null;

  /**
   * Starts false, so access reads as denied unless someone sets it true; redirectURI stays null
   * unless assigned.
   */
  public boolean allow = false;

  public String redirectURI = null;

  WebdavserverResourceAccessEvent(Object source) {
    super(source);
  }

}
