package obnorix;

/** Before sending a command to the POP3 server. */
public class Pop3clientCommandEvent extends java.util.EventObject {
  /** The POP3 command text. */
  public String cmd = null;

  /** Pop3clientCommandEvent constructor. */
  Pop3clientCommandEvent(Object source) {
    // cmd stays null until Pop3client fills it before dispatch.
    super(source);
  }
}
