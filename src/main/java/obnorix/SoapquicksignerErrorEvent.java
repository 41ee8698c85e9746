package obnorix;

import java.util.EventObject;

/**
 * Reports an error from the engine or from a failed event handler. Handler failures arrive with
 * code -1.
 */
public class SoapquicksignerErrorEvent extends EventObject {
  /**
   * An error code sent by the component.
   */
  public int errorCode;
  /**
   * A text description of the error.
   */
  public String description;


  SoapquicksignerErrorEvent(Object source) {
    super(source);
    errorCode = 0;
    description = null;
  }

}
