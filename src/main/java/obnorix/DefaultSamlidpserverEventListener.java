package obnorix;

/**
 * Adapter for SamlidpserverEventListener in which every handler is a no-op, so subclasses override
 * only the events they use. Events that call for a decision or data get no answer here, and their
 * event objects keep the values they were fired with. These include accept, verifyCredentials,
 * externalSign and metadataRequest. A method added to the interface also needs an empty override
 * in this class.
 */
public class DefaultSamlidpserverEventListener implements SamlidpserverEventListener  {

    /**
     * Fires when the server is about to accept an incoming connection.
     * @param e the event object
     */
	@Override
	public void accept(SamlidpserverAcceptEvent e) {}


    /**
     * Fires right before a request assertion is signed.
     * @param e the event object
     */
	@Override
	public void assertionCreated(SamlidpserverAssertionCreatedEvent e) {}


    /**
     * Fires after the request assertion has been successfully received and parsed by the server.
     * @param e the event object
     */
	@Override
	public void assertionReceived(SamlidpserverAssertionReceivedEvent e) {}


    /**
     * Fires when a client connects to the server.
     * @param e the event object
     */
	@Override
	public void connect(SamlidpserverConnectEvent e) {}


    /**
     * Fires when a client disconnects from the server.
     * @param e the event object
     */
	@Override
	public void disconnect(SamlidpserverDisconnectEvent e) {}


    /**
     * Fires when the component encounters an unrecoverable error.
     * @param e the event object
     */
	@Override
	public void error(SamlidpserverErrorEvent e) {}


    /**
     * Fires when signing data with an external signature provider is required.
     * @param e the event object
     */
	@Override
	public void externalSign(SamlidpserverExternalSignEvent e) {}


    /**
     * Fires when metadata has been requested by the service provider.
     * @param e the event object
     */
	@Override
	public void metadataRequest(SamlidpserverMetadataRequestEvent e) {}


    /**
     * Fires to notify of various events during connection and message processing.
     * @param e the event object
     */
	@Override
	public void notification(SamlidpserverNotificationEvent e) {}


    /**
     * Fires after the user session has been closed.
     * @param e the event object
     */
	@Override
	public void sessionClosed(SamlidpserverSessionClosedEvent e) {}


    /**
     * Fires when the SAML session has been established.
     * @param e the event object
     */
	@Override
	public void sessionEstablished(SamlidpserverSessionEstablishedEvent e) {}


    /**
     * Allows for fine-tuning of the server engine behaviour in exotic scenarios.
     * @param e the event object
     */
	@Override
	public void supercoreIntercept(SamlidpserverSupercoreInterceptEvent e) {}


    /**
     * Fires when user credentials verification is needed.
     * @param e the event object
     */
	@Override
	public void verifyCredentials(SamlidpserverVerifyCredentialsEvent e) {}


}
