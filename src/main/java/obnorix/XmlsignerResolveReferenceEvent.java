package obnorix;

import java.util.EventObject;

/**
 * Asks the application to resolve the external references.
 */
public class XmlsignerResolveReferenceEvent extends EventObject {
  /** Reference index. */
  public int referenceIndex = 0;

  /** Reference URI. */
  public String URI = null;

  /**
   * Built with the reference index and URI the engine passes to fireResolveReference.
   */
  XmlsignerResolveReferenceEvent(Object source) {
    super(source);
  }
}
