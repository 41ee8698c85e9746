package obnorix;

import java.util.EventObject;

/**
 * Carries a named processing event and its parameter; nothing is returned to the engine.
 */
public class SoapquicksignerNotificationEvent extends EventObject {
  /**
   * Identifies the processing event.
   */
  public String eventID;
  /**
   * The parameter of the processing event.
   */
  public String eventParam;


  SoapquicksignerNotificationEvent(Object source) {
    super(source);
    eventID = null;
    eventParam = null;
  }

}
