/*
 * Implements MailreaderEventListener with empty handlers, letting a subclass override only the
 * reader events it cares about.
 */
package obnorix;

public class DefaultMailreaderEventListener implements MailreaderEventListener {
	public void chainValidated(MailreaderChainValidatedEvent event) {}
	/**
	 * Supplies nothing back: the event leaves this method with the same contents it arrived with.
	 */
	public void decryptionInfoNeeded(MailreaderDecryptionInfoNeededEvent event) {}
	public void error(MailreaderErrorEvent event) {}
	public void externalDecrypt(MailreaderExternalDecryptEvent event) {}
	public void notification(MailreaderNotificationEvent event) {}
	public void signatureFound(MailreaderSignatureFoundEvent event) {}
	public void signatureValidated(MailreaderSignatureValidatedEvent event) {}
	public void supercoreIntercept(MailreaderSupercoreInterceptEvent event) {}
}
