/*
 * Event carrying a single command string, null by default; package-constructed only.
 */
package obnorix;

import java.util.EventObject;

public class ImapclientCommandEvent extends EventObject {
  public String cmd = null;
  ImapclientCommandEvent(Object source) {
    super(source);
  }
}
