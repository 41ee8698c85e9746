/*
 * Callback contract for verifier events. Xmlverifier keeps one implementation and calls each
 * method from the matching fire method. A Throwable from any handler except error() is sent on to
 * error().
 */
package obnorix;

import java.util.EventListener;

public interface XmlverifierEventListener extends EventListener {
    public void supercoreIntercept(XmlverifierSupercoreInterceptEvent e);

    public void documentLoaded(XmlverifierDocumentLoadedEvent e);

    public void error(XmlverifierErrorEvent e);

    public void notification(XmlverifierNotificationEvent e);

    public void referenceValidated(XmlverifierReferenceValidatedEvent e);

    public void resolveReference(XmlverifierResolveReferenceEvent e);

    public void signatureFound(XmlverifierSignatureFoundEvent e);

    public void signatureValidated(XmlverifierSignatureValidatedEvent e);

}
