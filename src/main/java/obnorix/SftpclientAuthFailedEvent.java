/*
 * Event for failed authentication, carrying the type as an integer; constructible only within
 * obnorix.
 */
package obnorix;

import java.util.EventObject;

public class SftpclientAuthFailedEvent extends EventObject{

  /**
  * the authentication type.
  */
  public int authType = 0;

  
  SftpclientAuthFailedEvent(Object source)
  {  super(source);
  }
}
