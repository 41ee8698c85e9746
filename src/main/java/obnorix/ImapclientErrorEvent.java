/*
 * Event carrying an integer error code and a description, defaulting to zero and null.
 */
package obnorix;

import java.util.EventObject;

public class ImapclientErrorEvent extends EventObject {
  public int errorCode = 0;
  public String description = null;
  ImapclientErrorEvent(Object source) {
    super(source);
  }
}
