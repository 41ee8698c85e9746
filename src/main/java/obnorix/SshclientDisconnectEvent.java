/*
 * Event object carrying its source and an integer close reason that starts at zero.
 */
package obnorix;

import java.util.EventObject;

public class SshclientDisconnectEvent extends EventObject {
  /**
    Provides the reason for disconnection.
  */
  public int closeReason;

  SshclientDisconnectEvent(Object source) {
    super(source);
    closeReason = 0;
  }
}
