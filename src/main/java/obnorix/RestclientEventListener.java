/*
 * Callback contract for a REST client with one method per event kind, each receiving its own event
 * object.
 */
package obnorix;

import java.util.EventListener;

public interface RestclientEventListener extends EventListener {
	public void supercoreIntercept(RestclientSupercoreInterceptEvent e);
	public void cookie(RestclientCookieEvent e);
	public void documentBegin(RestclientDocumentBeginEvent e);
	public void documentEnd(RestclientDocumentEndEvent e);
	/**
	 * Its event holds bytesNeeded, the number of bytes requested.
	 */
	public void dynamicDataNeeded(RestclientDynamicDataNeededEvent e);
	public void error(RestclientErrorEvent e);
	/**
	 * Its event gives the operation ID, hash algorithm, parameters and data to sign, along with a
	 * public signedData field.
	 */
	public void externalSign(RestclientExternalSignEvent e);
	public void headersPrepared(RestclientHeadersPreparedEvent e);
	public void headersReceived(RestclientHeadersReceivedEvent e);
	public void notification(RestclientNotificationEvent e);
	public void progress(RestclientProgressEvent e);
	public void redirection(RestclientRedirectionEvent e);
	public void TLSCertNeeded(RestclientTLSCertNeededEvent e);
	public void TLSCertValidate(RestclientTLSCertValidateEvent e);
	public void TLSEstablished(RestclientTLSEstablishedEvent e);
	public void TLSHandshake(RestclientTLSHandshakeEvent e);
	public void TLSPSK(RestclientTLSPSKEvent e);
	public void TLSShutdown(RestclientTLSShutdownEvent e);
}
