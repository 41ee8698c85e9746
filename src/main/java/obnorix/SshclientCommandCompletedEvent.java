package obnorix;

import java.util.EventObject;

/**
 * Completion event for one command. The string fields start null and exitStatus starts at 0, so a
 * handler cannot tell "not set" from a real zero status.
 */
public class SshclientCommandCompletedEvent extends EventObject {
  /**
    Contains the command that has just been completed.
  */
  public String command;
  /**
    Contains the exit status code sent by the server.
  */
  public int exitStatus;
  /**
    Contains a freeform exit status message sent by the server.
  */
  public String exitMessage;
  /**
    Contains the name of the signal that triggered the command to terminate.
  */
  public String exitSignal;

  SshclientCommandCompletedEvent(Object source) {
    super(source);
    command = null;
    exitStatus = 0;
    exitMessage = null;
    exitSignal = null;
  }
}
