/*
 * Message-loaded event with one public boolean cancel flag, false by default.
 */
package obnorix;

import java.util.EventObject;

public class SoapsignerMessageLoadedEvent extends EventObject {
  public boolean cancel = false;
  SoapsignerMessageLoadedEvent(Object source) {
    super(source);
  }
}
