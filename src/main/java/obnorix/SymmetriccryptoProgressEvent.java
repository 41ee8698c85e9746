/*
 * Reports progress totals to the listener. Symmetriccrypto.fireProgress copies a cancel value set
 * by the handler back to the engine.
 */
package obnorix;

import java.util.EventObject;

public class SymmetriccryptoProgressEvent extends EventObject
{
  SymmetriccryptoProgressEvent(Object source)
  {
    super(source);
  }

  public long total = 0;
  public long current = 0;
  public boolean cancel = false;

}
