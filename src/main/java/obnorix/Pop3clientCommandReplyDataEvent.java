package obnorix;

/** After the POP3 command is processed. */
public class Pop3clientCommandReplyDataEvent extends java.util.EventObject {
  /** The POP3 command to process. */
  public String cmd = null;
  /** The data that the command returns. */
  public String data = null;

  /** Pop3clientCommandReplyDataEvent constructor. */
  Pop3clientCommandReplyDataEvent(Object source) {
    // Both fields start null and are set just before dispatch.
    super(source);
  }
}
