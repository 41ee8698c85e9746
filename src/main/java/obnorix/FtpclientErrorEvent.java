package obnorix;

import java.util.EventObject;

/**
 * The <code>FtpclientErrorEvent</code> fires upon a error condition.
 */
public class FtpclientErrorEvent extends EventObject {

  //@cond notsupported
  
  FtpclientErrorEvent(Object source) {
    // Only this package creates the event; EventObject rejects a null source.
    super(source);
  }
  //@endcond

  /**
   * Error code.
   */
  public int errorCode = 0;
  /**
   * Textual error description.
   */
  public String description = null;
}
