package obnorix;

import java.util.EventObject;

/**
  When an exception occurs, this event is fired containing the information on the error.
*/
public class TspserverErrorEvent extends EventObject {
  /**
   * The unique identifier of the connection. 
   *
   */
  public long connectionId;

  /**
   * A numeric code identifying the error. 
   *
   */
  public int errorCode;

  /**
   * A brief description of the event. 
   *
   */
  public String description;


  /**
   * The field here is named connectionId with a lower-case d, unlike most of these events. An
   * errorCode of zero is only the initial value.
   */
  TspserverErrorEvent(Object source) {
    super(source);
    connectionId = 0;
    errorCode = 0;
    description = null;

  }
}
