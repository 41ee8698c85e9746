/*
 * Receives Messagesigner events, one method per kind; output fields a handler sets, such as
 * accept, abort or signedData, are copied back, and error also gets failures thrown by the other
 * handlers.
 */
package obnorix;

import java.util.EventListener;

public interface MessagesignerEventListener extends EventListener {

  void supercoreIntercept(MessagesignerSupercoreInterceptEvent e);

  void error(MessagesignerErrorEvent e);

  void externalSign(MessagesignerExternalSignEvent e);

  void notification(MessagesignerNotificationEvent e);

  void timestampRequest(MessagesignerTimestampRequestEvent e);

  void TLSCertNeeded(MessagesignerTLSCertNeededEvent e);

  void TLSCertValidate(MessagesignerTLSCertValidateEvent e);

  void TLSEstablished(MessagesignerTLSEstablishedEvent e);

  void TLSHandshake(MessagesignerTLSHandshakeEvent e);

  void TLSShutdown(MessagesignerTLSShutdownEvent e);

}
