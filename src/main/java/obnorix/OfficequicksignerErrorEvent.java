package obnorix;

import java.util.EventObject;

// Error event is fired in case of exception during signature processing.
public class OfficequicksignerErrorEvent extends EventObject {

  /**
   * Error code.
   *
   * @default: 0
   */
  public int errorCode = 0;
  /**
   * Textual description of the error.
   */
  public String description = null;

  /**
   * Source is the Officequicksigner that raised the event; created only within this package.
   */
  OfficequicksignerErrorEvent(Object obj) {
    super(obj);
  }
}
