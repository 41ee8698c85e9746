package obnorix;

import java.util.EventObject;

/**
 * The <code>FtpclientControlSendEvent</code> notifies the application of any text sent to the remote server on the control channel.
 */
public class FtpclientControlSendEvent extends EventObject {

  //@cond notsupported
  
  FtpclientControlSendEvent(Object source) {
    // Package-private constructor; textLine is filled in before the event fires.
    super(source);
  }
  //@endcond

  /**
   * The text of the line sent to the server.
   */
  public String textLine = null;
}
