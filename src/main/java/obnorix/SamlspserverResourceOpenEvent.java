package obnorix;

import java.util.EventObject;

/**
 * An event representing that resource should be opened.
 */
public class SamlspserverResourceOpenEvent extends EventObject {

  /**
   * An id for the session.
   */
  public long connectionID = 0;
  /**
   * The URL of resource to open.
   */
  public String URL = null;
  /**
   * Resource opening status.
   */
  public int operationStatus = 0;

  /**
   * operationStatus starts at 0 until filled.
   */
  SamlspserverResourceOpenEvent(Object src) {
    super(src);
  }
}
