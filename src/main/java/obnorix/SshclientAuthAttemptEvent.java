/*
 * Event carrying a single integer authType, zero by default.
 */
package obnorix;

import java.util.EventObject;

public class SshclientAuthAttemptEvent extends EventObject {
  public int authType = 0;
  SshclientAuthAttemptEvent(Object source) {
    super(source);
  }
}
