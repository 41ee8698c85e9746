package obnorix;

import java.util.EventObject;

/**
 * Raised when a command arrives; setting ignore to true asks the component to skip that command.
 */
public class FtpserverCommandReceivedEvent extends EventObject {
  /**
   * Connection ID
   * 
   * The connection ID identifies the connection on behalf of which the event is fired.
   * This value can be used for connection tracking.
   */
  public long connectionID = 0;
  /**
   * Command text
   * 
   * The command text sent by the client.
   */
  public String command = null;
  /**
   * Command parameters
   * 
   * Command parameters transmitted by the client.
   */
  public String parameters = null;
  /**
   * Ignore command
   * 
   * Sets whether the component should ignore the current command.
   */
  public boolean ignore = false;

  /**
   * Package-private constructor; EventObject throws IllegalArgumentException for a null source.
   */
  FtpserverCommandReceivedEvent(Object source) {
    super(source);
  }

}
