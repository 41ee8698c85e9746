/*
 * Callback interface with twenty-four methods, each taking its own Xadessigner event type. An
 * implementation must define every method, even those it ignores. The event objects expose public
 * fields, so a callback can both read values and assign fields such as cancel, accept or abort.
 */
package obnorix;

public interface XadessignerEventListener extends java.util.EventListener
{
	/**
	 * The event's cancel flag starts false; a listener can set it to true.
	 */
	void documentLoaded(XadessignerDocumentLoadedEvent event);
	void signatureFound(XadessignerSignatureFoundEvent event);
	void chainElementNeeded(XadessignerChainElementNeededEvent event);
	void chainElementDownload(XadessignerChainElementDownloadEvent event);
	void chainElementStore(XadessignerChainElementStoreEvent event);
	void chainValidated(XadessignerChainValidatedEvent event);
	void chainValidationProgress(XadessignerChainValidationProgressEvent event);
	void timestampFound(XadessignerTimestampFoundEvent event);
	void timestampRequest(XadessignerTimestampRequestEvent event);
	void timestampValidated(XadessignerTimestampValidatedEvent event);
	void referenceValidated(XadessignerReferenceValidatedEvent event);
	void signatureValidated(XadessignerSignatureValidatedEvent event);
	void formatText(XadessignerFormatTextEvent event);
	void formatElement(XadessignerFormatElementEvent event);
	void TLSCertNeeded(XadessignerTLSCertNeededEvent event);
	/**
	 * The event's accept flag starts false, so a listener that leaves it untouched leaves it
	 * false.
	 */
	void TLSCertValidate(XadessignerTLSCertValidateEvent event);
	/**
	 * The event carries an abort flag, false until a listener sets it.
	 */
	void TLSEstablished(XadessignerTLSEstablishedEvent event);
	void TLSHandshake(XadessignerTLSHandshakeEvent event);
	void TLSShutdown(XadessignerTLSShutdownEvent event);
	void error(XadessignerErrorEvent event);
	/**
	 * The event exposes a signedData string field, null until something assigns it.
	 */
	void externalSign(XadessignerExternalSignEvent event);
	void notification(XadessignerNotificationEvent event);
	void resolveReference(XadessignerResolveReferenceEvent event);
	void supercoreIntercept(XadessignerSupercoreInterceptEvent event);
}
