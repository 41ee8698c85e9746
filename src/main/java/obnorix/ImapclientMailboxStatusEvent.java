package obnorix;

import java.util.EventObject;

/**
 * Fired when new information about a mailbox is received.
 */
public class ImapclientMailboxStatusEvent extends EventObject {
  /**
   * Mailbox name.
   */
  public String name = null;

  /**
   * Total number of messages in the mailbox.
   */
  public int totalMessages = 0;

  /**
   * Number of messages that have the \Recent flag set.
   */
  public int recentMessages = 0;

  /**
   * Number of messages that don't have the \Seen flag set.
   */
  public int unseenMessages = 0;

  /**
   * Next unique ID in the mailbox; the next message arriving at the mailbox will have this UID.
   */
  public int nextUID = 0;

  /**
   * This value is changed every time a particular mailbox is deleted and re-created.
   */
  public int UIDValidity = 0;



  /**
   * Constructor is package-private, so only code in this package creates the event; the count and
   * UID fields stay at zero until the client fills them in.
   */
  ImapclientMailboxStatusEvent(Object source) {
    super(source);
  }

}
