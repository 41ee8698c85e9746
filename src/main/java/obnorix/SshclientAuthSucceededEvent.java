/*
 * Event object for a successful authentication; it carries only its source.
 */
package obnorix;

import java.util.EventObject;

public class SshclientAuthSucceededEvent extends EventObject {
  SshclientAuthSucceededEvent(Object source) {
    super(source);
  }
}
