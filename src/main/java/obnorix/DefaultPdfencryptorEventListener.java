/*
 * Implements PdfencryptorEventListener with four empty handlers, each leaving its event unchanged,
 * for selective overriding.
 */
package obnorix;

public class DefaultPdfencryptorEventListener implements PdfencryptorEventListener {
	public void documentLoaded(PdfencryptorDocumentLoadedEvent event) {}
	public void error(PdfencryptorErrorEvent event) {}
	public void notification(PdfencryptorNotificationEvent event) {}
	public void supercoreIntercept(PdfencryptorSupercoreInterceptEvent event) {}
}
