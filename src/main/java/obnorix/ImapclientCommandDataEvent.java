/*
 * Event pairing a command string with a data string, both null until assigned.
 */
package obnorix;

import java.util.EventObject;

public class ImapclientCommandDataEvent extends EventObject {
  public String cmd = null;
  public String data = null;
  ImapclientCommandDataEvent(Object source) {
    super(source);
  }
}
