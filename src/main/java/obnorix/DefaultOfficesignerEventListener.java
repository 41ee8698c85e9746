/*
 * Implements OfficesignerEventListener with empty handlers covering TLS, chain validation,
 * document, signature and timestamp events. A subclass can override any subset; the rest keep
 * doing nothing. No handler stores state or reads its argument, so the order of calls and null
 * events make no difference here.
 */
package obnorix;

public class DefaultOfficesignerEventListener implements OfficesignerEventListener {
	public void TLSCertNeeded(OfficesignerTLSCertNeededEvent event) {}
	public void TLSCertValidate(OfficesignerTLSCertValidateEvent event) {}
	public void TLSEstablished(OfficesignerTLSEstablishedEvent event) {}
	public void TLSHandshake(OfficesignerTLSHandshakeEvent event) {}
	public void TLSShutdown(OfficesignerTLSShutdownEvent event) {}
	public void chainElementDownload(OfficesignerChainElementDownloadEvent event) {}
	/**
	 * Provides no chain element, leaving the event exactly as received.
	 */
	public void chainElementNeeded(OfficesignerChainElementNeededEvent event) {}
	public void chainElementStore(OfficesignerChainElementStoreEvent event) {}
	public void chainValidated(OfficesignerChainValidatedEvent event) {}
	public void chainValidationProgress(OfficesignerChainValidationProgressEvent event) {}
	public void documentLoaded(OfficesignerDocumentLoadedEvent event) {}
	public void error(OfficesignerErrorEvent event) {}
	public void externalSign(OfficesignerExternalSignEvent event) {}
	public void notification(OfficesignerNotificationEvent event) {}
	public void signatureFound(OfficesignerSignatureFoundEvent event) {}
	public void signatureValidated(OfficesignerSignatureValidatedEvent event) {}
	public void supercoreIntercept(OfficesignerSupercoreInterceptEvent event) {}
	public void timestampFound(OfficesignerTimestampFoundEvent event) {}
	/**
	 * Leaves the timestamp request event unchanged, so the caller's own values stand after the
	 * call.
	 */
	public void timestampRequest(OfficesignerTimestampRequestEvent event) {}
	public void timestampValidated(OfficesignerTimestampValidatedEvent event) {}
}
