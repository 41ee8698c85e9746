/*
 * Carries a notification ID and parameter exactly as the engine passed them.
 */
package obnorix;

import java.util.EventObject;

public class PasswordvaultNotificationEvent extends EventObject
{
  public String eventID = null;
  public String eventParam = null;

  PasswordvaultNotificationEvent(Object source) { super(source); };

}
