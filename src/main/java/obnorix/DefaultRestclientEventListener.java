package obnorix;

/**
 * Adapter for RestclientEventListener in which every handler does nothing, so subclasses override
 * only the events they handle. Events that expect an answer get none here and keep the values they
 * were fired with. These include TLSCertNeeded, TLSCertValidate, TLSPSK, dynamicDataNeeded,
 * externalSign and redirection. Adding a method to RestclientEventListener requires an empty
 * override in this class as well.
 */
public class DefaultRestclientEventListener implements RestclientEventListener  {

    /**
     * Fires when a TLS client requests the server to supply a client certificate.
     * @param e the event object
     */
	@Override
	public void TLSCertNeeded(RestclientTLSCertNeededEvent e) {}


    /**
     * Fires when the server's certificate needs to be verified.
     * @param e the event object
     */
	@Override
	public void TLSCertValidate(RestclientTLSCertValidateEvent e) {}


    /**
     * Fires when the TLS connection is successfully established after handshake.
     * @param e the event object
     */
	@Override
	public void TLSEstablished(RestclientTLSEstablishedEvent e) {}


    /**
     * Fires on every TLS handshake step.
     * @param e the event object
     */
	@Override
	public void TLSHandshake(RestclientTLSHandshakeEvent e) {}


    /**
     * Fires during the TLS PSK key exchange if either side specifies a PSK identity hint.
     * @param e the event object
     */
	@Override
	public void TLSPSK(RestclientTLSPSKEvent e) {}


    /**
     * Fires when a TLS connection is about to be shut down.
     * @param e the event object
     */
	@Override
	public void TLSShutdown(RestclientTLSShutdownEvent e) {}


    /**
     * Fires when the server transmits a cookie to the client.
     * @param e the event object
     */
	@Override
	public void cookie(RestclientCookieEvent e) {}


    /**
     * Fires when the apparent beginning of the received document is detected.
     * @param e the event object
     */
	@Override
	public void documentBegin(RestclientDocumentBeginEvent e) {}


    /**
     * Fires when the apparent end of the received document is detected.
     * @param e the event object
     */
	@Override
	public void documentEnd(RestclientDocumentEndEvent e) {}


    /**
     * Fires when a piece of REST message body data needs to be transmitted.
     * @param e the event object
     */
	@Override
	public void dynamicDataNeeded(RestclientDynamicDataNeededEvent e) {}


    /**
     * Fires in case of an exception during component operation.
     * @param e the event object
     */
	@Override
	public void error(RestclientErrorEvent e) {}


    /**
     * Fires when signing data with an external signature provider is required.
     * @param e the event object
     */
	@Override
	public void externalSign(RestclientExternalSignEvent e) {}


    /**
     * Fires when the request headers have been fully prepared, and are about to be sent.
     * @param e the event object
     */
	@Override
	public void headersPrepared(RestclientHeadersPreparedEvent e) {}


    /**
     * Fires when a set of REST response headers has been received from the server.
     * @param e the event object
     */
	@Override
	public void headersReceived(RestclientHeadersReceivedEvent e) {}


    /**
     * Fires to provide user notifications about REST interactions.
     * @param e the event object
     */
	@Override
	public void notification(RestclientNotificationEvent e) {}


    /**
     * Fires to provide information on how the request has been processed so far.
     * @param e the event object
     */
	@Override
	public void progress(RestclientProgressEvent e) {}


    /**
     * Fires when a redirect in response to a REST request is received.
     * @param e the event object
     */
	@Override
	public void redirection(RestclientRedirectionEvent e) {}


    /**
     * Allows for fine-tuning of the client engine behaviour to work around some exotic server behaviours.
     * @param e the event object
     */
	@Override
	public void supercoreIntercept(RestclientSupercoreInterceptEvent e) {}


}
