/*
 * Carries an error code and description to the listener's error handler. Symmetriccrypto fills the
 * public fields after constructing it.
 */
package obnorix;

import java.util.EventObject;

public class SymmetriccryptoErrorEvent extends EventObject
{
  SymmetriccryptoErrorEvent(Object source)
  {
    super(source);
  }

  public int errorCode = 0;
  public String description = null;

}
