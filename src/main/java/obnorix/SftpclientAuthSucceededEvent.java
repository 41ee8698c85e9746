/*
 * Event with no data beyond its source; only classes in obnorix can construct it.
 */
package obnorix;

import java.util.EventObject;

public class SftpclientAuthSucceededEvent extends EventObject{

  SftpclientAuthSucceededEvent(Object source)
  {  super(source);
  }
}
