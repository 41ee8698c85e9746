package obnorix;

import java.util.EventObject;

/**
 * Event object for a generic notification, given as an ID plus a single string parameter. Both
 * fields start as null.
 */
public class OcspserverNotificationEvent extends EventObject {

  /**
   * Notification ID.
   */
  public String eventID = null;

  /**
   * Notification parameter.
   */
  public String eventParam = null;

  /** package private constructor */
  OcspserverNotificationEvent(java.lang.Object source) {
    // EventObject throws on a null source.
    super(source);
  }
}
