/*
 * Verifier message-loaded event holding one cancel flag that starts false.
 */
package obnorix;

import java.util.EventObject;

public class SoapverifierMessageLoadedEvent extends EventObject {
  public boolean cancel = false;
  SoapverifierMessageLoadedEvent(Object source) {
    super(source);
  }
}
