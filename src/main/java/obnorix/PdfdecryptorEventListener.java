/*
 * Callbacks that Pdfdecryptor delivers to its single listener; error also receives failures thrown
 * by the other handlers, and several events carry fields the handler may change.
 */
package obnorix;

import java.util.EventListener;

public interface PdfdecryptorEventListener extends EventListener {
  public void supercoreIntercept(PdfdecryptorSupercoreInterceptEvent objEvent);

  public void documentLoaded(PdfdecryptorDocumentLoadedEvent objEvent);

  public void encrypted(PdfdecryptorEncryptedEvent objEvent);

  public void error(PdfdecryptorErrorEvent objEvent);

  public void externalDecrypt(PdfdecryptorExternalDecryptEvent objEvent);

  public void notification(PdfdecryptorNotificationEvent objEvent);

}
