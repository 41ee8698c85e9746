package obnorix;

import java.util.EventObject;

/**
 * Describes a reply about to go to the client; code and reply are public fields, so a handler can
 * change them before sending.
 */
public class FtpserverBeforeSendReplyEvent extends EventObject {
  /**
   * Connection ID
   * 
   * The connection ID identifies the connection on behalf of which the event is fired.
   * This value can be used for connection tracking.
   */
  public long connectionID = 0;
  /**
   * Return code
   * 
   * The reply code to send back to the client.
   */
  public int code = 0;
  /**
   * Reply text
   * 
   * The reply text to send back to the client along with the reply code.
   */
  public String reply = null;
  /**
   * Command being processed
   * 
   * The client command that the event is fired on behalf of.
   */
  public String command = null;

  /**
   * Package-private constructor; the source is the object that fires the event.
   */
  FtpserverBeforeSendReplyEvent(Object source) {
    super(source);
  }

}
