package obnorix;

import java.util.EventListener;

/**
 * Implementers must provide all four callbacks, since there are no default methods.
 */
public interface PdfencryptorEventListener extends EventListener {
	void documentLoaded(PdfencryptorDocumentLoadedEvent e);
	void error(PdfencryptorErrorEvent e);
	void notification(PdfencryptorNotificationEvent e);
	void supercoreIntercept(PdfencryptorSupercoreInterceptEvent e);
}
