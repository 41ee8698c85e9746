package obnorix;

import java.util.EventObject;

/**
 * Raised for component errors and for exceptions thrown inside other event handlers.
 */
public class SamlreaderErrorEvent extends EventObject {
  /**
   Code of the occurred error, or 0 if no error.
  */
  public int errorCode;

  /**
   Error description.
  */
  public String description;

  /**
   * Creates a new instance of SamlreaderErrorEvent.
   */
  SamlreaderErrorEvent(Object source) {
    super(source);
    
    // 0 means no error.
    errorCode = 0;
    description = null;
  }
}
