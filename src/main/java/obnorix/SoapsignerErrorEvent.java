/*
 * Error event holding an integer code and a text description as public fields.
 */
package obnorix;

import java.util.EventObject;

public class SoapsignerErrorEvent extends EventObject {
  public int errorCode = 0;
  public String description = null;
  SoapsignerErrorEvent(Object source) {
    super(source);
  }
}
