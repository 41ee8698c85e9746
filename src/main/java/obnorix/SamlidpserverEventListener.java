/*
 * Callback contract for every event kind the server raises, with one method per event type. None
 * of the methods has a default body, so an implementation must supply all thirteen.
 */
package obnorix;

import java.util.EventListener;

public interface SamlidpserverEventListener extends EventListener {
    void accept(SamlidpserverAcceptEvent event);

    void assertionCreated(SamlidpserverAssertionCreatedEvent event);

    void assertionReceived(SamlidpserverAssertionReceivedEvent event);

    void connect(SamlidpserverConnectEvent event);

    void disconnect(SamlidpserverDisconnectEvent event);

    void error(SamlidpserverErrorEvent event);

    void externalSign(SamlidpserverExternalSignEvent event);

    void metadataRequest(SamlidpserverMetadataRequestEvent event);

    void notification(SamlidpserverNotificationEvent event);

    void sessionClosed(SamlidpserverSessionClosedEvent event);

    void sessionEstablished(SamlidpserverSessionEstablishedEvent event);

    void supercoreIntercept(SamlidpserverSupercoreInterceptEvent event);

    /**
     * Event fields, such as accept on the credentials event, are public, so a handler can write
     * results back into the object it receives.
     */
    void verifyCredentials(SamlidpserverVerifyCredentialsEvent event);

}
