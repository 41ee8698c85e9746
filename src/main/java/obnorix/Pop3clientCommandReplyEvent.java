package obnorix;

/** After the POP3 command is processed. */
public class Pop3clientCommandReplyEvent extends java.util.EventObject {
  /** The POP3 command to process. */
  public String cmd = null;
  /** The POP3 command reply text. */
  public String reply = null;

  /** Pop3clientCommandReplyEvent constructor. */
  Pop3clientCommandReplyEvent(Object source) {
    // Both fields start null and are set just before dispatch.
    super(source);
  }
}
