/*
 * Carries an event id and its parameter from an engine notification to the listener.
 */
package obnorix;

import java.util.EventObject;

public class SymmetriccryptoNotificationEvent extends EventObject
{
  SymmetriccryptoNotificationEvent(Object source)
  {
    super(source);
  }

  public String eventID = null;
  public String eventParam = null;

}
