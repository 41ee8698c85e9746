/*
 * Error code and text passed to the listener's error method by fireError and by failed handlers.
 */
package obnorix;

import java.util.EventObject;

public class KmipclientErrorEvent extends EventObject {

  public int errorCode = 0;

  public String description = null;

  KmipclientErrorEvent(Object source) {
  	super(source);
  }

}
