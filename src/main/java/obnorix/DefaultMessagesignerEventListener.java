/*
 * Implements MessagesignerEventListener with handlers that all return immediately, so a subclass
 * overrides only the signer or TLS events it needs.
 */
package obnorix;

public class DefaultMessagesignerEventListener implements MessagesignerEventListener {
	public void TLSCertNeeded(MessagesignerTLSCertNeededEvent event) {}
	public void TLSCertValidate(MessagesignerTLSCertValidateEvent event) {}
	public void TLSEstablished(MessagesignerTLSEstablishedEvent event) {}
	public void TLSHandshake(MessagesignerTLSHandshakeEvent event) {}
	public void TLSShutdown(MessagesignerTLSShutdownEvent event) {}
	public void error(MessagesignerErrorEvent event) {}
	/**
	 * Leaves the event unchanged; any value a caller reads back from it after this call is the one
	 * it set itself.
	 */
	public void externalSign(MessagesignerExternalSignEvent event) {}
	public void notification(MessagesignerNotificationEvent event) {}
	public void supercoreIntercept(MessagesignerSupercoreInterceptEvent event) {}
	public void timestampRequest(MessagesignerTimestampRequestEvent event) {}
}
