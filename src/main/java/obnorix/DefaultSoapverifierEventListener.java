/*
 * Provides a do-nothing listener for the SOAP verifier events: every handler shown accepts its
 * event and returns immediately without touching it. Subclasses override the callbacks they need
 * and inherit empty handling for the others. No fields are declared, so calls share no state and
 * may arrive in any order.
 */
package obnorix;

public class DefaultSoapverifierEventListener implements SoapverifierEventListener
{
	public void TLSCertNeeded(SoapverifierTLSCertNeededEvent e) {}
	public void TLSCertValidate(SoapverifierTLSCertValidateEvent e) {}
	public void TLSEstablished(SoapverifierTLSEstablishedEvent e) {}
	public void TLSHandshake(SoapverifierTLSHandshakeEvent e) {}
	public void TLSShutdown(SoapverifierTLSShutdownEvent e) {}
	public void chainElementDownload(SoapverifierChainElementDownloadEvent e) {}
	public void chainElementNeeded(SoapverifierChainElementNeededEvent e) {}
	public void chainElementStore(SoapverifierChainElementStoreEvent e) {}
	public void chainValidated(SoapverifierChainValidatedEvent e) {}
	public void chainValidationProgress(SoapverifierChainValidationProgressEvent e) {}
	/**
	 * Errors delivered here are dropped unless a subclass overrides this method, because the empty
	 * body neither logs nor rethrows.
	 */
	public void error(SoapverifierErrorEvent e) {}
	public void messageLoaded(SoapverifierMessageLoadedEvent e) {}
	public void notification(SoapverifierNotificationEvent e) {}
	public void referenceValidated(SoapverifierReferenceValidatedEvent e) {}
	public void resolveReference(SoapverifierResolveReferenceEvent e) {}
	public void signatureFound(SoapverifierSignatureFoundEvent e) {}
	public void signatureValidated(SoapverifierSignatureValidatedEvent e) {}
	public void supercoreIntercept(SoapverifierSupercoreInterceptEvent e) {}
	public void timestampFound(SoapverifierTimestampFoundEvent e) {}
	public void timestampValidated(SoapverifierTimestampValidatedEvent e) {}
}
