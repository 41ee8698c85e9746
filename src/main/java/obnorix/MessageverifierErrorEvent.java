package obnorix;

import java.util.EventObject;

/* Messageverifier error event */
@SuppressWarnings("all")
public class MessageverifierErrorEvent extends EventObject {


  /*An error code defined in the component or an SDK's errors list. */
  public int errorCode = 0;

  /*Error description text.*/
  public String description = null;

  
  /**
   * Package-private, so only classes in this package create the event.
   */
  MessageverifierErrorEvent(Object source) {
    super(source);
  }
}
