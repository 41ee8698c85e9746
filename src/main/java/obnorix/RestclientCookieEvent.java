package obnorix;

import java.util.EventObject;

/**
 * Carries the cookie text to the cookie handler.
 */
public class RestclientCookieEvent extends EventObject {
  /**
   *  The text of the cookie.
   */
  public String cookieText = null;
  
  RestclientCookieEvent(Object source) {
    super(source);
  }
}
