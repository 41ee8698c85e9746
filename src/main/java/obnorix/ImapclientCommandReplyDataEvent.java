/*
 * Event pairing a command string with reply data, both initially null.
 */
package obnorix;

import java.util.EventObject;

public class ImapclientCommandReplyDataEvent extends EventObject {
  public String cmd = null;
  public String data = null;
  ImapclientCommandReplyDataEvent(Object source) {
    super(source);
  }
}
