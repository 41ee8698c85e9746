/*
 * Provides a do-nothing listener for the XAdES signer events: each handler accepts its event and
 * returns at once without reading or changing it. A subclass overrides only the callbacks it
 * needs, such as those for signing, chain validation or timestamps, and inherits empty handling
 * for the rest. No fields are declared, so calls share no state and can come in any order.
 */
package obnorix;

public class DefaultXadessignerEventListener implements XadessignerEventListener
{
	public void TLSCertNeeded(XadessignerTLSCertNeededEvent e) {}
	public void TLSCertValidate(XadessignerTLSCertValidateEvent e) {}
	public void TLSEstablished(XadessignerTLSEstablishedEvent e) {}
	public void TLSHandshake(XadessignerTLSHandshakeEvent e) {}
	public void TLSShutdown(XadessignerTLSShutdownEvent e) {}
	public void chainElementDownload(XadessignerChainElementDownloadEvent e) {}
	public void chainElementNeeded(XadessignerChainElementNeededEvent e) {}
	public void chainElementStore(XadessignerChainElementStoreEvent e) {}
	public void chainValidated(XadessignerChainValidatedEvent e) {}
	public void chainValidationProgress(XadessignerChainValidationProgressEvent e) {}
	/**
	 * The loaded-document event is ignored by default, so nothing is done with it here.
	 */
	public void documentLoaded(XadessignerDocumentLoadedEvent e) {}
	public void error(XadessignerErrorEvent e) {}
	public void externalSign(XadessignerExternalSignEvent e) {}
	public void formatElement(XadessignerFormatElementEvent e) {}
	public void formatText(XadessignerFormatTextEvent e) {}
	public void notification(XadessignerNotificationEvent e) {}
	public void referenceValidated(XadessignerReferenceValidatedEvent e) {}
	public void resolveReference(XadessignerResolveReferenceEvent e) {}
	public void signatureFound(XadessignerSignatureFoundEvent e) {}
	public void signatureValidated(XadessignerSignatureValidatedEvent e) {}
	public void supercoreIntercept(XadessignerSupercoreInterceptEvent e) {}
	public void timestampFound(XadessignerTimestampFoundEvent e) {}
	public void timestampRequest(XadessignerTimestampRequestEvent e) {}
	/**
	 * As with the other timestamp handlers, the event is accepted and left unused unless a
	 * subclass overrides this method.
	 */
	public void timestampValidated(XadessignerTimestampValidatedEvent e) {}
}
