/*
 * Event holding a command string and its reply string, each null until set.
 */
package obnorix;

import java.util.EventObject;

public class ImapclientCommandReplyEvent extends EventObject {
  public String cmd = null;
  public String reply = null;
  ImapclientCommandReplyEvent(Object source) {
    super(source);
  }
}
