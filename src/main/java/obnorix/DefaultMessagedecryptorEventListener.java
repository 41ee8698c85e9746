/*
 * Implements MessagedecryptorEventListener with empty handlers, for subclasses that handle only
 * some decryptor events.
 */
package obnorix;

public class DefaultMessagedecryptorEventListener implements MessagedecryptorEventListener {
	public void error(MessagedecryptorErrorEvent event) {}
	/**
	 * Changes nothing on the event, so no decryption result is supplied through it here.
	 */
	public void externalDecrypt(MessagedecryptorExternalDecryptEvent event) {}
	public void notification(MessagedecryptorNotificationEvent event) {}
	public void recipientFound(MessagedecryptorRecipientFoundEvent event) {}
	public void supercoreIntercept(MessagedecryptorSupercoreInterceptEvent event) {}
}
