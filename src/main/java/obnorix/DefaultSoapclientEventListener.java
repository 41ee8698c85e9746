package obnorix;

/**
 * Adapter for SoapclientEventListener with an empty body for every handler, so a subclass
 * overrides only the events it handles. Request events get no response from this class, and their
 * event objects keep the values they were fired with. These include TLSCertNeeded,
 * TLSCertValidate, TLSPSK, beforeSendAttachment, beforeReceiveAttachment, externalSign and
 * redirection. Document, header and cookie events are ignored. Any new interface method also needs
 * a matching empty override here.
 */
public class DefaultSoapclientEventListener implements SoapclientEventListener  {

    /**
     * Fires when a TLS client requests the server to supply a client certificate.
     * @param e the event object
     */
	@Override
	public void TLSCertNeeded(SoapclientTLSCertNeededEvent e) {}


    /**
     * Fires when the server's certificate needs to be verified.
     * @param e the event object
     */
	@Override
	public void TLSCertValidate(SoapclientTLSCertValidateEvent e) {}


    /**
     * Fires when the TLS connection is successfully established after handshake.
     * @param e the event object
     */
	@Override
	public void TLSEstablished(SoapclientTLSEstablishedEvent e) {}


    /**
     * Fires on every TLS handshake step.
     * @param e the event object
     */
	@Override
	public void TLSHandshake(SoapclientTLSHandshakeEvent e) {}


    /**
     * Fires during the TLS PSK key exchange if either side specifies a PSK identity hint.
     * @param e the event object
     */
	@Override
	public void TLSPSK(SoapclientTLSPSKEvent e) {}


    /**
     * Fires when a TLS connection is about to be shut down.
     * @param e the event object
     */
	@Override
	public void TLSShutdown(SoapclientTLSShutdownEvent e) {}


    /**
     * Fires when the client is about to receive an attachment from the server.
     * @param e the event object
     */
	@Override
	public void beforeReceiveAttachment(SoapclientBeforeReceiveAttachmentEvent e) {}


    /**
     * Fires when the client is about to send an attachment to the server.
     * @param e the event object
     */
	@Override
	public void beforeSendAttachment(SoapclientBeforeSendAttachmentEvent e) {}


    /**
     * Fires when the server transmits a cookie to the client.
     * @param e the event object
     */
	@Override
	public void cookie(SoapclientCookieEvent e) {}


    /**
     * Fires when the beginning of a SOAP response XML has been detected.
     * @param e the event object
     */
	@Override
	public void documentBegin(SoapclientDocumentBeginEvent e) {}


    /**
     * Fires when the end of a SOAP response XML has been detected.
     * @param e the event object
     */
	@Override
	public void documentEnd(SoapclientDocumentEndEvent e) {}


    /**
     * Fires in case of an exception during component operation.
     * @param e the event object
     */
	@Override
	public void error(SoapclientErrorEvent e) {}


    /**
     * Fires when signing data with an external signature provider is required.
     * @param e the event object
     */
	@Override
	public void externalSign(SoapclientExternalSignEvent e) {}


    /**
     * Fires when the request headers have been prepared and are about to be sent.
     * @param e the event object
     */
	@Override
	public void headersPrepared(SoapclientHeadersPreparedEvent e) {}


    /**
     * Fires when response headers are received from a HTTP-based SOAP server.
     * @param e the event object
     */
	@Override
	public void headersReceived(SoapclientHeadersReceivedEvent e) {}


    /**
     * Fires to provide user notification on various commands executed by the component, and server replies.
     * @param e the event object
     */
	@Override
	public void notification(SoapclientNotificationEvent e) {}


    /**
     * Fires for various operation stages, allowing the user to provide progress information.
     * @param e the event object
     */
	@Override
	public void progress(SoapclientProgressEvent e) {}


    /**
     * Fires when a HTTP redirect is received instead of a regular reply.
     * @param e the event object
     */
	@Override
	public void redirection(SoapclientRedirectionEvent e) {}


    /**
     * Provides access to the server engine's machine state events. Has a muting attribute, allowing fast switching between verbose and quiet intercept modes.
     * @param e the event object
     */
	@Override
	public void supercoreIntercept(SoapclientSupercoreInterceptEvent e) {}


}
