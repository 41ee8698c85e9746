/*
 * Implements OfficeverifierEventListener with empty handlers for TLS, chain validation, document,
 * signature and timestamp events. Overriding any subset is enough; every other handler keeps
 * returning immediately, holds no state and ignores its argument, null included.
 */
package obnorix;

public class DefaultOfficeverifierEventListener implements OfficeverifierEventListener {
	public void TLSCertNeeded(OfficeverifierTLSCertNeededEvent event) {}
	public void TLSCertValidate(OfficeverifierTLSCertValidateEvent event) {}
	public void TLSEstablished(OfficeverifierTLSEstablishedEvent event) {}
	public void TLSHandshake(OfficeverifierTLSHandshakeEvent event) {}
	public void TLSShutdown(OfficeverifierTLSShutdownEvent event) {}
	public void chainElementDownload(OfficeverifierChainElementDownloadEvent event) {}
	/**
	 * Supplies no missing chain element; the event comes back untouched.
	 */
	public void chainElementNeeded(OfficeverifierChainElementNeededEvent event) {}
	public void chainElementStore(OfficeverifierChainElementStoreEvent event) {}
	public void chainValidated(OfficeverifierChainValidatedEvent event) {}
	public void chainValidationProgress(OfficeverifierChainValidationProgressEvent event) {}
	public void documentLoaded(OfficeverifierDocumentLoadedEvent event) {}
	public void error(OfficeverifierErrorEvent event) {}
	public void notification(OfficeverifierNotificationEvent event) {}
	public void signatureFound(OfficeverifierSignatureFoundEvent event) {}
	/**
	 * Reads no field of the event, so the signature result it carries has no effect here.
	 */
	public void signatureValidated(OfficeverifierSignatureValidatedEvent event) {}
	public void supercoreIntercept(OfficeverifierSupercoreInterceptEvent event) {}
	public void timestampFound(OfficeverifierTimestampFoundEvent event) {}
	public void timestampValidated(OfficeverifierTimestampValidatedEvent event) {}
}
