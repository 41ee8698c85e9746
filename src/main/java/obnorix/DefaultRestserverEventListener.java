package obnorix;

/**
 * Adapter for RestserverEventListener with an empty body for every handler, so a subclass
 * overrides only the events it serves. The per-method request handlers (get, post, put, delete,
 * patch, options, head, trace and custom) write nothing into their events. The same holds for
 * accept, authAttempt, resourceAccess, TLSCertValidate, TLSPSK and fileError. Each event object
 * therefore keeps exactly the values it was fired with. Any method added to the interface needs a
 * matching empty override here.
 */
public class DefaultRestserverEventListener implements RestserverEventListener  {

    /**
     * Fires when a client certificate needs to be verified.
     * @param e the event object
     */
	@Override
	public void TLSCertValidate(RestserverTLSCertValidateEvent e) {}


    /**
     * Fires when the TLS connection is successfully established after handshake.
     * @param e the event object
     */
	@Override
	public void TLSEstablished(RestserverTLSEstablishedEvent e) {}


    /**
     * Fires on every TLS handshake step.
     * @param e the event object
     */
	@Override
	public void TLSHandshake(RestserverTLSHandshakeEvent e) {}


    /**
     * Fires during the TLS PSK key exchange if either side specifies a PSK identity hint.
     * @param e the event object
     */
	@Override
	public void TLSPSK(RestserverTLSPSKEvent e) {}


    /**
     * Fires when a TLS connection is about to be shut down.
     * @param e the event object
     */
	@Override
	public void TLSShutdown(RestserverTLSShutdownEvent e) {}


    /**
     * Fires when the server is about to accept an incoming connection.
     * @param e the event object
     */
	@Override
	public void accept(RestserverAcceptEvent e) {}


    /**
     * Fires when an authentication attempt is detected.
     * @param e the event object
     */
	@Override
	public void authAttempt(RestserverAuthAttemptEvent e) {}


    /**
     * Fires when a client connects to the server.
     * @param e the event object
     */
	@Override
	public void connect(RestserverConnectEvent e) {}


    /**
     * Fires when the server encounters a REST request of type other than GET, PUT, POST, DELETE, PATCH, OPTIONS, HEAD or TRACE.
     * @param e the event object
     */
	@Override
	public void customRequest(RestserverCustomRequestEvent e) {}


    /**
     * Fires when a piece of REST request body is encountered by the server.
     * @param e the event object
     */
	@Override
	public void data(RestserverDataEvent e) {}


    /**
     * Fires when a DELETE request is encountered by the server.
     * @param e the event object
     */
	@Override
	public void deleteRequest(RestserverDeleteRequestEvent e) {}


    /**
     * Fires when a client disconnects from the server.
     * @param e the event object
     */
	@Override
	public void disconnect(RestserverDisconnectEvent e) {}


    /**
     * Fires when encountering an unrecoverable error.
     * @param e the event object
     */
	@Override
	public void error(RestserverErrorEvent e) {}


    /**
     * Fires when creation of an external signature is required.
     * @param e the event object
     */
	@Override
	public void externalSign(RestserverExternalSignEvent e) {}


    /**
     * Fires when the component can not access or create a file supposed to receive the request body.
     * @param e the event object
     */
	@Override
	public void fileError(RestserverFileErrorEvent e) {}


    /**
     * Fires when a REST GET request is encountered by the server.
     * @param e the event object
     */
	@Override
	public void getRequest(RestserverGetRequestEvent e) {}


    /**
     * Fires when a HEAD request is encountered by the server.
     * @param e the event object
     */
	@Override
	public void headRequest(RestserverHeadRequestEvent e) {}


    /**
     * Fires when the response headers have been prepared and are about to be sent to the client.
     * @param e the event object
     */
	@Override
	public void headersPrepared(RestserverHeadersPreparedEvent e) {}


    /**
     * Fires to notify the user about noteworthy events.
     * @param e the event object
     */
	@Override
	public void notification(RestserverNotificationEvent e) {}


    /**
     * Fires when an OPTIONS request is encountered by the server.
     * @param e the event object
     */
	@Override
	public void optionsRequest(RestserverOptionsRequestEvent e) {}


    /**
     * Fires when a PATCH request is encountered by the server.
     * @param e the event object
     */
	@Override
	public void patchRequest(RestserverPatchRequestEvent e) {}


    /**
     * Fires when a REST POST request is encountered by the server.
     * @param e the event object
     */
	@Override
	public void postRequest(RestserverPostRequestEvent e) {}


    /**
     * Fires when a PUT request is encountered by the server.
     * @param e the event object
     */
	@Override
	public void putRequest(RestserverPutRequestEvent e) {}


    /**
     * Fires when a particular resource is requested by a client.
     * @param e the event object
     */
	@Override
	public void resourceAccess(RestserverResourceAccessEvent e) {}


    /**
     * (Advanced) Allows for fine-tuning of the server engine behaviour to work around some unusual client behaviours.
     * @param e the event object
     */
	@Override
	public void supercoreIntercept(RestserverSupercoreInterceptEvent e) {}


    /**
     * Fires when a TRACE request is encountered by the server.
     * @param e the event object
     */
	@Override
	public void traceRequest(RestserverTraceRequestEvent e) {}


}
