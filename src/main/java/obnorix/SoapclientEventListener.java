/*
 * Callback contract for a SOAP client component, with nineteen methods, one per event kind. None
 * of them has a default body, so an implementer must define each one. The event classes have
 * package-private constructors, so only code in this package creates them. Handlers receive these
 * events and may write to their public fields.
 */
package obnorix;

import java.util.EventListener;

/**
 * <p>The events of the Soapclient class are fired in response to
 *  various situations that happen at runtime</p>
 */
public interface SoapclientEventListener extends EventListener{
	public void TLSCertNeeded(SoapclientTLSCertNeededEvent e);
	public void TLSCertValidate(SoapclientTLSCertValidateEvent e);
	public void TLSEstablished(SoapclientTLSEstablishedEvent e);
	public void TLSHandshake(SoapclientTLSHandshakeEvent e);
	public void TLSPSK(SoapclientTLSPSKEvent e);
	public void TLSShutdown(SoapclientTLSShutdownEvent e);
	public void beforeReceiveAttachment(SoapclientBeforeReceiveAttachmentEvent e);
	public void beforeSendAttachment(SoapclientBeforeSendAttachmentEvent e);
	public void cookie(SoapclientCookieEvent e);
	public void documentBegin(SoapclientDocumentBeginEvent e);
	public void documentEnd(SoapclientDocumentEndEvent e);
	public void error(SoapclientErrorEvent e);
	public void externalSign(SoapclientExternalSignEvent e);
	public void headersPrepared(SoapclientHeadersPreparedEvent e);
	public void headersReceived(SoapclientHeadersReceivedEvent e);
	public void notification(SoapclientNotificationEvent e);
	public void progress(SoapclientProgressEvent e);
	/**
	 * The event's allowRedirection field starts as false, so a handler that does not touch it
	 * leaves it false.
	 */
	public void redirection(SoapclientRedirectionEvent e);
	public void supercoreIntercept(SoapclientSupercoreInterceptEvent e);
}
