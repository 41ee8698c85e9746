package obnorix;

import java.util.EventObject;

/* Messageverifier notification event */
@SuppressWarnings("all")
public class MessageverifierNotificationEvent extends EventObject {


  /*Notification event identifier.*/
  public String eventID = null;

  /*Notification event parameter.*/
  public String eventParam = null;

  
  /**
   * Created only inside this package, and only when a listener is registered.
   */
  MessageverifierNotificationEvent(Object source) {
    super(source);
  }
}
