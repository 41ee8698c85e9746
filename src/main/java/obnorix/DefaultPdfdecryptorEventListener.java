/*
 * Implements PdfdecryptorEventListener with empty handlers, so a subclass overrides just the
 * document or decryption events it needs.
 */
package obnorix;

public class DefaultPdfdecryptorEventListener implements PdfdecryptorEventListener {
	public void documentLoaded(PdfdecryptorDocumentLoadedEvent event) {}
	public void encrypted(PdfdecryptorEncryptedEvent event) {}
	public void error(PdfdecryptorErrorEvent event) {}
	/**
	 * Returns with the event unchanged.
	 */
	public void externalDecrypt(PdfdecryptorExternalDecryptEvent event) {}
	public void notification(PdfdecryptorNotificationEvent event) {}
	public void supercoreIntercept(PdfdecryptorSupercoreInterceptEvent event) {}
}
