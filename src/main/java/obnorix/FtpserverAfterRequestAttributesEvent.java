package obnorix;

import java.util.EventObject;

/**
 * The <code>FtpserverAfterRequestAttributesEvent</code> fires after the server attempts to retreive attributes of a file system object.
 */
public class FtpserverAfterRequestAttributesEvent extends EventObject {

  //@cond notsupported
  
  FtpserverAfterRequestAttributesEvent(Object source) {
    // Only this package creates the event; operationStatus holds the result of the attribute
    // lookup.
    super(source);
  }
  //@endcond

  /**
   * The identifier of the connection.
   */
  public long connectionID = 0L;
  /**
   * The path to the file system object whose attributes are requested.
   */
  public String path = null;
  /**
   * The result of the current operation.
   */
  public int operationStatus = 0;
}
