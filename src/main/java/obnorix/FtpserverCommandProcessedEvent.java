package obnorix;

import java.util.EventObject;

/**
 * Raised after a command finishes, with the resulting current directory and the reply code sent
 * back.
 */
public class FtpserverCommandProcessedEvent extends EventObject {
  /**
   * Connection ID
   * 
   * The connection ID identifies the connection on behalf of which the event is fired.
   * This value can be used for connection tracking.
   */
  public long connectionID = 0;
  /**
   * Current directory
   * 
   * Full path of the current directory the server is in after completing the
   * command.
   */
  public String currentDirectory = null;
  /**
   * Command text
   * 
   * The text of the client command sent to the server for processing.
   */
  public String command = null;
  /**
   * Reply code
   * 
   * The code of the reply that is sent to the client.
   */
  public int replyCode = 0;

  /**
   * Package-private, so only the component in this package fires this event.
   */
  FtpserverCommandProcessedEvent(Object source) {
    super(source);
  }

}
