package obnorix;

/**
 * Fields are set by Mailwriter right after construction; they have no defaults beyond Java's zero
 * and null.
 */
public class MailwriterSupercoreInterceptEvent extends java.util.EventObject {
  /**
  * The operation ID.
  */
  public int opId;

  /**
  * The requested operation's identifier.
  */
  public String id;

  /**
  * The additional operation context data.
  */
  public Object obj;

  MailwriterSupercoreInterceptEvent(Object source) {
    super(source);
  }
}
