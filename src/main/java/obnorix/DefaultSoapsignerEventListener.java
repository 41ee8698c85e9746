/*
 * Provides a do-nothing listener for the SOAP signer events: each handler takes its event object
 * and returns at once without reading or changing it. A subclass can override only the callbacks
 * it needs and inherit empty handling for the rest. The class declares no fields, so instances
 * keep no state between calls and accept the callbacks in any order.
 */
package obnorix;

/**
 * Extending this class instead of implementing the interface directly avoids writing empty bodies
 * for every callback the subclass ignores.
 */
public class DefaultSoapsignerEventListener implements SoapsignerEventListener
{
	public void TLSCertNeeded(SoapsignerTLSCertNeededEvent e) {}
	public void TLSCertValidate(SoapsignerTLSCertValidateEvent e) {}
	public void TLSEstablished(SoapsignerTLSEstablishedEvent e) {}
	public void TLSHandshake(SoapsignerTLSHandshakeEvent e) {}
	public void TLSShutdown(SoapsignerTLSShutdownEvent e) {}
	public void chainElementDownload(SoapsignerChainElementDownloadEvent e) {}
	public void chainElementNeeded(SoapsignerChainElementNeededEvent e) {}
	public void chainElementStore(SoapsignerChainElementStoreEvent e) {}
	public void chainValidated(SoapsignerChainValidatedEvent e) {}
	public void chainValidationProgress(SoapsignerChainValidationProgressEvent e) {}
	public void error(SoapsignerErrorEvent e) {}
	/**
	 * Nothing happens here by default, so an override is the only place where code can act on the
	 * object passed in with this event.
	 */
	public void externalSign(SoapsignerExternalSignEvent e) {}
	public void formatElement(SoapsignerFormatElementEvent e) {}
	public void formatText(SoapsignerFormatTextEvent e) {}
	public void messageLoaded(SoapsignerMessageLoadedEvent e) {}
	public void notification(SoapsignerNotificationEvent e) {}
	public void referenceValidated(SoapsignerReferenceValidatedEvent e) {}
	public void resolveReference(SoapsignerResolveReferenceEvent e) {}
	public void signatureFound(SoapsignerSignatureFoundEvent e) {}
	public void signatureValidated(SoapsignerSignatureValidatedEvent e) {}
	public void supercoreIntercept(SoapsignerSupercoreInterceptEvent e) {}
	public void timestampFound(SoapsignerTimestampFoundEvent e) {}
	public void timestampRequest(SoapsignerTimestampRequestEvent e) {}
	public void timestampValidated(SoapsignerTimestampValidatedEvent e) {}
}
