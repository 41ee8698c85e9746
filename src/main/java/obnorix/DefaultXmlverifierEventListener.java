/*
 * Provides a do-nothing XmlverifierEventListener whose eight handlers are empty and ignore their
 * event, so a subclass overrides only what it needs.
 */
package obnorix;

public class DefaultXmlverifierEventListener implements XmlverifierEventListener {
	public void documentLoaded (XmlverifierDocumentLoadedEvent e) {
		
	}
	/**
	 * The body is empty, so errors reported here are dropped unless a subclass overrides this
	 * handler.
	 */
	public void error (XmlverifierErrorEvent e) {
		
	}
	public void notification (XmlverifierNotificationEvent e) {
		
	}
	public void referenceValidated (XmlverifierReferenceValidatedEvent e) {
		
	}
	public void resolveReference (XmlverifierResolveReferenceEvent e) {
		
	}
	public void signatureFound (XmlverifierSignatureFoundEvent e) {
		
	}
	public void signatureValidated (XmlverifierSignatureValidatedEvent e) {
		
	}
	public void supercoreIntercept (XmlverifierSupercoreInterceptEvent e) {
		
	}
}
