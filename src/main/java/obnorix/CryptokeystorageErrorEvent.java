/*
 * Event for the listener's error method, carrying a numeric code and its description.
 */
package obnorix;

import java.util.EventObject;

public class CryptokeystorageErrorEvent extends EventObject  {
  public int errorCode = 0;
  public String description = null;
  CryptokeystorageErrorEvent(Object source) {
    super(source);
  }
}
