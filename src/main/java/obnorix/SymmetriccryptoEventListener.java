/*
 * Receives the four kinds of event that Symmetriccrypto raises: errors, notifications, progress
 * with a writable cancel flag, and engine intercepts.
 */
package obnorix;

import java.util.EventListener;

public interface SymmetriccryptoEventListener extends EventListener
{
  public void error(SymmetriccryptoErrorEvent e);

  public void notification(SymmetriccryptoNotificationEvent e);

  public void progress(SymmetriccryptoProgressEvent e);

  public void supercoreIntercept(SymmetriccryptoSupercoreInterceptEvent e);

}
