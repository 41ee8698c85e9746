/*
 * Verifier error event with an integer code and a description string.
 */
package obnorix;

import java.util.EventObject;

public class SoapverifierErrorEvent extends EventObject {
  public int errorCode = 0;
  public String description = null;
  SoapverifierErrorEvent(Object source) {
    super(source);
  }
}
