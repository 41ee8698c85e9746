/*
 * Event for an authentication attempt, carrying its type as an integer; only obnorix classes can
 * construct it.
 */
package obnorix;

import java.util.EventObject;

public class SftpclientAuthAttemptEvent extends EventObject{

  /**
  * The authentication type.
  */
  public int authType = 0;

  
  SftpclientAuthAttemptEvent(Object source)
  {  super(source);
  }
}
