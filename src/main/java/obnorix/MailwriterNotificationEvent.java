package obnorix;

/**
 * Carries an event ID and an optional parameter from the component to the listener.
 */
public class MailwriterNotificationEvent extends java.util.EventObject {
  /**
  * Event type ID.
  */
  public String eventID = null;

  /**
  * An additional parameter, if any.
  */
  public String eventParam = null;

  MailwriterNotificationEvent(Object source) {
    super(source);
  }
}
