package obnorix;

import java.util.EventObject;

/**
 * Notifies about important internal events.
 */
public class XmlsignerSupercoreInterceptEvent extends EventObject {
  /** Operation identifier. */
  public int opId = 0;

  /** Additional operation-specific string information. */
  public String id = null;

  /** Additional operation-specific object reference. */
  public Object obj = null;

  /**
   * Holds the opId, id and obj values passed to fireSupercoreIntercept; nothing is copied back
   * after the handler runs.
   */
  XmlsignerSupercoreInterceptEvent(Object source) {
    super(source);
  }
}
