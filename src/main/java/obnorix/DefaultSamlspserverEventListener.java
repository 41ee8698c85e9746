package obnorix;

/**
 * Adapter for SamlspserverEventListener in which every handler does nothing, letting subclasses
 * override only the events they handle. The resource events (open, read, close and request) supply
 * no data or handles from this class. Neither do accept and externalSign. Each event object keeps
 * the values it was fired with. Adding a method to the interface requires an empty override here
 * too.
 */
public class DefaultSamlspserverEventListener implements SamlspserverEventListener  {

    /**
     * Fires when the server is about to accept an incoming connection.
     * @param e the event object
     */
	@Override
	public void accept(SamlspserverAcceptEvent e) {}


    /**
     * Fires right before a request assertion is signed.
     * @param e the event object
     */
	@Override
	public void assertionCreated(SamlspserverAssertionCreatedEvent e) {}


    /**
     * Fires after the request assertion has been successfully received and parsed by the server.
     * @param e the event object
     */
	@Override
	public void assertionReceived(SamlspserverAssertionReceivedEvent e) {}


    /**
     * Fires when a client connects to the server.
     * @param e the event object
     */
	@Override
	public void connect(SamlspserverConnectEvent e) {}


    /**
     * Fires when a client disconnects from the server.
     * @param e the event object
     */
	@Override
	public void disconnect(SamlspserverDisconnectEvent e) {}


    /**
     * Fires when the component encounters an unrecoverable error.
     * @param e the event object
     */
	@Override
	public void error(SamlspserverErrorEvent e) {}


    /**
     * Fires when signing data with an external signature provider is required.
     * @param e the event object
     */
	@Override
	public void externalSign(SamlspserverExternalSignEvent e) {}


    /**
     * Fires when metadata has been requested by client.
     * @param e the event object
     */
	@Override
	public void metadataRequest(SamlspserverMetadataRequestEvent e) {}


    /**
     * Fires to notify of various events during connection and message processing.
     * @param e the event object
     */
	@Override
	public void notification(SamlspserverNotificationEvent e) {}


    /**
     * Fires when a resource handle needs to be closed.
     * @param e the event object
     */
	@Override
	public void resourceClose(SamlspserverResourceCloseEvent e) {}


    /**
     * Fires when a resource handle needs to be opened.
     * @param e the event object
     */
	@Override
	public void resourceOpen(SamlspserverResourceOpenEvent e) {}


    /**
     * Fires when an opened resource is about to be read.
     * @param e the event object
     */
	@Override
	public void resourceRead(SamlspserverResourceReadEvent e) {}


    /**
     * Fires when an authenticated client attempts to access a particular resource.
     * @param e the event object
     */
	@Override
	public void resourceRequest(SamlspserverResourceRequestEvent e) {}


    /**
     * Fires after the user session has been closed.
     * @param e the event object
     */
	@Override
	public void sessionClosed(SamlspserverSessionClosedEvent e) {}


    /**
     * Fires when the SAML session has been established.
     * @param e the event object
     */
	@Override
	public void sessionEstablished(SamlspserverSessionEstablishedEvent e) {}


    /**
     * Allows for taking action whenever a session stage switches over.
     * @param e the event object
     */
	@Override
	public void sessionStageChanged(SamlspserverSessionStageChangedEvent e) {}


    /**
     * Allows for fine-tuning of the server engine behaviour in exotic scenarios.
     * @param e the event object
     */
	@Override
	public void supercoreIntercept(SamlspserverSupercoreInterceptEvent e) {}


}
