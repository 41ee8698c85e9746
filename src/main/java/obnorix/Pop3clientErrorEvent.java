package obnorix;

/** Information about errors during the POP3 protocol. */
public class Pop3clientErrorEvent extends java.util.EventObject {
  /** Error code. */
  public int errorCode = 0;
  /** Error description. */
  public String description = null;

  /** Pop3clientErrorEvent constructor. */
  Pop3clientErrorEvent(Object source) {
    // Handler failures arrive here with errorCode -1 and a wrapped message.
    super(source);
  }
}
