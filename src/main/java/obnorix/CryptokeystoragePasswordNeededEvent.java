/*
 * Event for passwordNeeded. The handler sets password or cancel, and both are copied back to the
 * storage's request.
 */
package obnorix;

import java.util.EventObject;

public class CryptokeystoragePasswordNeededEvent extends EventObject  {
  public String neededFor = null;
  public String password = null;
  public boolean cancel = false;
  CryptokeystoragePasswordNeededEvent(Object source) {
    super(source);
  }
}
