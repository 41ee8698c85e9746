package obnorix;

import java.util.EventObject;

/**
 * XmldecryptorNotificationEvent class.
 */
public class XmldecryptorNotificationEvent extends EventObject {
  XmldecryptorNotificationEvent(Object source) {
    super(source);
  }

  /**
   * @brief Event code.
   *  
   * Event code. 
   */
  public String eventID = null;
  

  /**
   * @brief Parameters of the event.
   *  
   * Parameters of the event. 
   */
  public String eventParam = null;

}
