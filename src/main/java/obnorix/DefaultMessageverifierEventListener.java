/*
 * Implements MessageverifierEventListener with empty handlers; a subclass overrides just the
 * signature, timestamp or recipient events it wants.
 */
package obnorix;

public class DefaultMessageverifierEventListener implements MessageverifierEventListener {
	public void error(MessageverifierErrorEvent event) {}
	public void notification(MessageverifierNotificationEvent event) {}
	public void recipientFound(MessageverifierRecipientFoundEvent event) {}
	public void signatureFound(MessageverifierSignatureFoundEvent event) {}
	/**
	 * Reads no field of the event, so even a null argument is harmless.
	 */
	public void signatureValidated(MessageverifierSignatureValidatedEvent event) {}
	public void supercoreIntercept(MessageverifierSupercoreInterceptEvent event) {}
	public void timestampFound(MessageverifierTimestampFoundEvent event) {}
	public void timestampValidated(MessageverifierTimestampValidatedEvent event) {}
}
