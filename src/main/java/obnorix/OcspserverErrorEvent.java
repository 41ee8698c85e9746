package obnorix;

import java.util.EventObject;

/**
 * Event object for a per-connection error. The field is spelled connectionId here, while most
 * sibling events use connectionID.
 */
public class OcspserverErrorEvent extends EventObject {

  /**
   * The ID of the connection that has caused the error. Use this ID to match individual client connections.
   */
  public long connectionId = 0;

  /**
   * Code of the error that has occurred.
   */
  public int errorCode = 0;

  /**
   * Description of the error.
   */
  public String description = null;

  /** package private constructor */
  OcspserverErrorEvent(java.lang.Object source) {
    // The constructor is package-private, and EventObject rejects a null source.
    super(source);
  }
}
