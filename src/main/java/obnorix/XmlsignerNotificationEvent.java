package obnorix;

import java.util.EventObject;

/**
 * Notifies the application on various signing stages.
 *
 * Remarks:
 * <code>XmlsignerNotificationEvent</code> is fired to notify the application on various signing stages. The callee can use this event as a means to log and trace the signing progress.
 *
 */
public class XmlsignerNotificationEvent extends EventObject {
  /** Event identifier. */
  public String eventID = null;

  /** Event-specific parameters. */
  public String eventParam = null;

  /**
   * Fields are read-only in practice, since nothing is copied back after the handler runs.
   */
  XmlsignerNotificationEvent(Object source) {
    super(source);
  }
}
