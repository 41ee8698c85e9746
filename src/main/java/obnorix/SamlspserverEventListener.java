/*
 * Receives the SAML service provider server's callbacks, one method per event class. Each event is
 * an EventObject whose public fields carry the data. Some fields are answers the handler writes
 * into the event it was given, such as accept on the accept event and signedData on the
 * external-sign event.
 */
package obnorix;

import java.util.EventListener;

public interface SamlspserverEventListener extends EventListener {

  void accept(SamlspserverAcceptEvent e);

  void assertionCreated(SamlspserverAssertionCreatedEvent e);

  void assertionReceived(SamlspserverAssertionReceivedEvent e);

  void connect(SamlspserverConnectEvent e);

  void disconnect(SamlspserverDisconnectEvent e);

  void error(SamlspserverErrorEvent e);

  void externalSign(SamlspserverExternalSignEvent e);

  void metadataRequest(SamlspserverMetadataRequestEvent e);

  void notification(SamlspserverNotificationEvent e);

  void resourceClose(SamlspserverResourceCloseEvent e);

  void resourceOpen(SamlspserverResourceOpenEvent e);

  void resourceRead(SamlspserverResourceReadEvent e);

  void resourceRequest(SamlspserverResourceRequestEvent e);

  void sessionClosed(SamlspserverSessionClosedEvent e);

  void sessionEstablished(SamlspserverSessionEstablishedEvent e);

  void sessionStageChanged(SamlspserverSessionStageChangedEvent e);

  void supercoreIntercept(SamlspserverSupercoreInterceptEvent e);
}
