/*
 * Connection event object carrying nothing beyond the source passed to its constructor.
 */
package obnorix;

import java.util.EventObject;

public class SshclientConnectEvent extends EventObject {
  SshclientConnectEvent(Object source) {
    super(source);
  }
}
