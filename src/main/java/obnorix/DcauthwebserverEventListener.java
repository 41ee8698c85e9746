package obnorix;

import java.util.EventListener;

/**
 * Every method here is abstract with no default body, so an implementer that needs only some of
 * these events must still write empty bodies for the rest. It extends EventListener, the marker
 * interface for listener types.
 */
public interface DcauthwebserverEventListener extends EventListener {
  void accept(DcauthwebserverAcceptEvent e);

  void authAttempt(DcauthwebserverAuthAttemptEvent e);

  void connect(DcauthwebserverConnectEvent e);

  void customParametersReceived(DcauthwebserverCustomParametersReceivedEvent e);

  void disconnect(DcauthwebserverDisconnectEvent e);

  void error(DcauthwebserverErrorEvent e);

  void externalSign(DcauthwebserverExternalSignEvent e);

  void keySecretNeeded(DcauthwebserverKeySecretNeededEvent e);

  void log(DcauthwebserverLogEvent e);

  void notification(DcauthwebserverNotificationEvent e);

  void parameterReceived(DcauthwebserverParameterReceivedEvent e);

  void passwordNeeded(DcauthwebserverPasswordNeededEvent e);

  void readOption(DcauthwebserverReadOptionEvent e);

  void selectCert(DcauthwebserverSelectCertEvent e);

  void signRequest(DcauthwebserverSignRequestEvent e);

  void signRequestCompleted(DcauthwebserverSignRequestCompletedEvent e);

  void supercoreIntercept(DcauthwebserverSupercoreInterceptEvent e);

  void timestampRequest(DcauthwebserverTimestampRequestEvent e);

  void writeOption(DcauthwebserverWriteOptionEvent e);

  void TLSCertValidate(DcauthwebserverTLSCertValidateEvent e);

  void TLSEstablished(DcauthwebserverTLSEstablishedEvent e);

  void TLSHandshake(DcauthwebserverTLSHandshakeEvent e);

  void TLSPSK(DcauthwebserverTLSPSKEvent e);

  void TLSShutdown(DcauthwebserverTLSShutdownEvent e);
}
