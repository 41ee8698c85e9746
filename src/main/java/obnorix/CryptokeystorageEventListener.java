/*
 * Callbacks for the four events Cryptokeystorage raises. Exceptions from notification,
 * passwordNeeded and supercoreIntercept are caught and passed on to error.
 */
package obnorix;

import java.util.EventListener;

public interface CryptokeystorageEventListener extends EventListener {
  public void error(CryptokeystorageErrorEvent event);
  public void notification(CryptokeystorageNotificationEvent event);
  public void passwordNeeded(CryptokeystoragePasswordNeededEvent event);
  public void supercoreIntercept(CryptokeystorageSupercoreInterceptEvent event);
}
