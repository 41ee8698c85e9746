package obnorix;

import java.util.EventObject;

/**
 * Information about errors during signing.
 */
public class XmlsignerErrorEvent extends EventObject {
  /** A numeric error code. */
  public int errorCode = 0;

  /** A human-readable error description. */
  public String description = null;

  /**
   * Package-private, so only this package creates these events.
   */
  XmlsignerErrorEvent(Object source) {
    super(source);
  }
}
