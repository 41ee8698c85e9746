package obnorix;

import java.util.EventObject;

/**
 * Start event for one command; command stays null until the caller assigns it.
 */
public class SshclientCommandStartEvent extends EventObject {
  /**
    Contains the command that is about to be executed.
  */
  public String command;

  SshclientCommandStartEvent(Object source) {
    super(source);
    command = null;
  }
}
