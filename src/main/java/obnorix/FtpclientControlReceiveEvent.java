package obnorix;

import java.util.EventObject;

/**
 * The <code>FtpclientControlReceiveEvent</code> notifies the application of any text received from the remote server on the control channel.
 */
public class FtpclientControlReceiveEvent extends EventObject {

  //@cond notsupported
  
  FtpclientControlReceiveEvent(Object source) {
    // Only this package creates the event; textLine holds one received line.
    super(source);
  }
  //@endcond

  /**
   * The text of the line received from the server.
   */
  public String textLine = null;
}
