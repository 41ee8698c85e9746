package obnorix;

import java.util.EventObject;

// Error event is fired in case of exception during signature processing.
public class OfficesignerErrorEvent extends EventObject {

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
   * Source is the signer raising the error; instances are made only in this package.
   */
  OfficesignerErrorEvent(Object obj) {
    super(obj);
  }
}
