package obnorix;

import java.util.EventObject;

/**
 * The <code>FtpclientTextDataLineEvent</code> notifies the application of a textual line received on the data channel.
 */
public class FtpclientTextDataLineEvent extends EventObject {

  //@cond notsupported
  
  FtpclientTextDataLineEvent(Object source) {
    // Package-private constructor; textLine holds one line received on the data channel.
    super(source);
  }
  //@endcond

  /**
   * The received line of text.
   */
  public String textLine = null;
}
