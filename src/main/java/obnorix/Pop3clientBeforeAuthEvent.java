package obnorix;

/** Before POP3 authentication. */
public class Pop3clientBeforeAuthEvent extends java.util.EventObject {

  /** Pop3clientBeforeAuthEvent constructor. */
  Pop3clientBeforeAuthEvent(Object source) {
    // Carries no data; the source is the Pop3client that raised it.
    super(source);
  }
}
