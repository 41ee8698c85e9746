/*
 * Callback contract through which Publickeycrypto delivers intercept, error and notification
 * events.
 */
package obnorix;

import java.util.EventListener;

public interface PublickeycryptoEventListener extends EventListener {
  public void supercoreIntercept(PublickeycryptoSupercoreInterceptEvent e);
  public void error(PublickeycryptoErrorEvent e);
  public void notification(PublickeycryptoNotificationEvent e);
}
