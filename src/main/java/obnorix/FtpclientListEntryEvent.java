package obnorix;

import java.util.EventObject;

/**
 * The <code>FtpclientListEntryEvent</code> notifies the application of a string received in response to a List command.
 */
public class FtpclientListEntryEvent extends EventObject {

  //@cond notsupported
  
  FtpclientListEntryEvent(Object source) {
    // Package-private constructor; filename names the entry being reported.
    super(source);
  }
  //@endcond

  /**
   * The name of the file system entry for which this notification takes place.
   */
  public String filename = null;
}
