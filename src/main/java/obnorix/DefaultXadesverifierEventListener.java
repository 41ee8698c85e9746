/*
 * Provides a do-nothing XadesverifierEventListener. All twenty handlers have empty bodies, so an
 * instance ignores every event passed to it and never touches the event object. Extend it and
 * override only the handlers you need, instead of writing a body for each interface method.
 */
package obnorix;

public class DefaultXadesverifierEventListener implements XadesverifierEventListener {
	/**
	 * Returns without reading or changing e, so the event holds exactly what it held when the
	 * handler was called.
	 */
	public void TLSCertNeeded (XadesverifierTLSCertNeededEvent e) {
		
	}
	public void TLSCertValidate (XadesverifierTLSCertValidateEvent e) {
		
	}
	public void TLSEstablished (XadesverifierTLSEstablishedEvent e) {
		
	}
	public void TLSHandshake (XadesverifierTLSHandshakeEvent e) {
		
	}
	public void TLSShutdown (XadesverifierTLSShutdownEvent e) {
		
	}
	public void chainElementDownload (XadesverifierChainElementDownloadEvent e) {
		
	}
	public void chainElementNeeded (XadesverifierChainElementNeededEvent e) {
		
	}
	public void chainElementStore (XadesverifierChainElementStoreEvent e) {
		
	}
	public void chainValidated (XadesverifierChainValidatedEvent e) {
		
	}
	public void chainValidationProgress (XadesverifierChainValidationProgressEvent e) {
		
	}
	public void documentLoaded (XadesverifierDocumentLoadedEvent e) {
		
	}
	/**
	 * The body is empty, so this handler neither logs nor rethrows anything; override it if errors
	 * must be seen.
	 */
	public void error (XadesverifierErrorEvent e) {
		
	}
	public void notification (XadesverifierNotificationEvent e) {
		
	}
	public void referenceValidated (XadesverifierReferenceValidatedEvent e) {
		
	}
	public void resolveReference (XadesverifierResolveReferenceEvent e) {
		
	}
	public void signatureFound (XadesverifierSignatureFoundEvent e) {
		
	}
	public void signatureValidated (XadesverifierSignatureValidatedEvent e) {
		
	}
	/**
	 * Does nothing, so the event passes through unchanged unless a subclass overrides this
	 * handler.
	 */
	public void supercoreIntercept (XadesverifierSupercoreInterceptEvent e) {
		
	}
	public void timestampFound (XadesverifierTimestampFoundEvent e) {
		
	}
	public void timestampValidated (XadesverifierTimestampValidatedEvent e) {
		
	}
}
