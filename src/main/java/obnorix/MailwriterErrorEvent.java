package obnorix;

/**
 * Built by Mailwriter both for errors reported by the component and for exceptions thrown by event
 * handlers; the latter carry code -1.
 */
public class MailwriterErrorEvent extends java.util.EventObject {
  /**
  * The error code.
  */
  public int errorCode = 0;

  /**
  * The error description.
  */
  public String description = null;

  MailwriterErrorEvent(Object source) {
    super(source);
  }
}
