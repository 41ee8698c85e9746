/*
 * Declares one callback per verifier event, each taking its own event object, so an implementer
 * must define all eighteen. They cover TLS connection steps, chain element lookup, download,
 * storage and validation, document loading, errors, notifications, and found or validated
 * signatures and timestamps.
 */
package obnorix;

import java.util.EventListener;

public interface OfficeverifierEventListener extends EventListener {
	public void TLSCertNeeded(OfficeverifierTLSCertNeededEvent e);
	public void TLSCertValidate(OfficeverifierTLSCertValidateEvent e);
	public void TLSEstablished(OfficeverifierTLSEstablishedEvent e);
	public void TLSHandshake(OfficeverifierTLSHandshakeEvent e);
	public void TLSShutdown(OfficeverifierTLSShutdownEvent e);
	public void chainElementDownload(OfficeverifierChainElementDownloadEvent e);
	public void chainElementNeeded(OfficeverifierChainElementNeededEvent e);
	public void chainElementStore(OfficeverifierChainElementStoreEvent e);
	public void chainValidated(OfficeverifierChainValidatedEvent e);
	public void chainValidationProgress(OfficeverifierChainValidationProgressEvent e);
	/**
	 * Its event carries a cancel flag that controls whether verification processing goes on.
	 */
	public void documentLoaded(OfficeverifierDocumentLoadedEvent e);
	public void error(OfficeverifierErrorEvent e);
	public void notification(OfficeverifierNotificationEvent e);
	/**
	 * Its event carries validateSignature and validateChain flags next to the signer certificate's
	 * identifiers.
	 */
	public void signatureFound(OfficeverifierSignatureFoundEvent e);
	public void signatureValidated(OfficeverifierSignatureValidatedEvent e);
	public void supercoreIntercept(OfficeverifierSupercoreInterceptEvent e);
	public void timestampFound(OfficeverifierTimestampFoundEvent e);
	public void timestampValidated(OfficeverifierTimestampValidatedEvent e);
}
