/*
 * Event identifier and parameter strings handed to the listener's notification method.
 */
package obnorix;

import java.util.EventObject;

public class KmipclientNotificationEvent extends EventObject {

  public String eventID = null;

  public String eventParam = null;

  KmipclientNotificationEvent(Object source) {
  	super(source);
  }

}
