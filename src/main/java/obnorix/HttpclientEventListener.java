/*
 * Callbacks for an HTTP client component, one per event type, each taking its own EventObject
 * subclass whose public fields carry the data. The progress, redirection, certificate validation,
 * TLS handshake and TLS established events also carry boolean fields that a handler can set, since
 * those fields are public and writable.
 */
package obnorix;

public interface HttpclientEventListener extends java.util.EventListener {

	void cookie(HttpclientCookieEvent  e);

	void documentBegin(HttpclientDocumentBeginEvent  e);

	void documentEnd(HttpclientDocumentEndEvent  e);

	void dynamicDataNeeded(HttpclientDynamicDataNeededEvent  e);

	void error(HttpclientErrorEvent  e);

	void externalSign(HttpclientExternalSignEvent  e);

	void headersPrepared(HttpclientHeadersPreparedEvent  e);

	void headersReceived(HttpclientHeadersReceivedEvent  e);

	void notification(HttpclientNotificationEvent  e);

	void progress(HttpclientProgressEvent  e);

	void redirection(HttpclientRedirectionEvent  e);

	void supercoreIntercept(HttpclientSupercoreInterceptEvent  e);

	void TLSCertNeeded(HttpclientTLSCertNeededEvent  e);

	void TLSCertValidate(HttpclientTLSCertValidateEvent  e);

	void TLSEstablished(HttpclientTLSEstablishedEvent  e);

	void TLSHandshake(HttpclientTLSHandshakeEvent  e);

	void TLSPSK(HttpclientTLSPSKEvent  e);

	void TLSShutdown(HttpclientTLSShutdownEvent  e);

}
