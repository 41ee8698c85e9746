package obnorix;

import java.util.EventObject;

/**
 * Carries the path whose attributes are about to be requested, plus an action field the handler
 * may set before the server proceeds.
 */
public class FtpserverBeforeRequestAttributesEvent extends EventObject {
  /**
   * Connection ID
   * 
   * The connection ID identifies the connection on behalf of which the event is fired.
   * This value can be used for connection tracking.
   */
  public long connectionID = 0;
  /**
   * Suggested path
   * 
   * Path whose attributes are requested.
   */
  public String path = null;
  /**
   * Action to take on the request.
   */
  public int action = 0;

  /**
   * Package-private, so only code in this package can create the event; handlers only receive it.
   */
  FtpserverBeforeRequestAttributesEvent(Object source) {
    super(source);
  }

}
