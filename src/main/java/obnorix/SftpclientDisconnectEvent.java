/*
 * Event carrying closeReason as an integer, 0 by default; only obnorix classes can construct it.
 */
package obnorix;

import java.util.EventObject;

public class SftpclientDisconnectEvent extends EventObject{

  public int closeReason = 0;

  
  SftpclientDisconnectEvent(Object source)
  {  super(source);
  }
}
