package obnorix;

import java.util.EventObject;

/**
 * An event representing the assertion has been issued and signed.
 */
public class SamlspserverAssertionCreatedEvent extends EventObject {

  /**
   * An id for the session.
   */
  public long connectionID = 0;
  /**
   * Indicates how the assertion was issued.
   */
  public int assertionOrigin = 0;
  /**
   * Indicates the type of the assertion to be created.
   */
  public String assertionType = null;
  /**
   * The issued assertion content as an xml string.
   */
  public String content = null;

  /**
   * content is the issued assertion as XML. connectionID ties it to the session.
   */
  SamlspserverAssertionCreatedEvent(Object src) {
    super(src);
  }
}
