package obnorix;

/**
 *  Default dcauthwebserver event listener. Provides the empty implementation
 *  of the DcauthwebserverEventListener interface.
 *  This class can be extended to provide event listener implementations
 *  that utilize only a small subset of the available events, but without
 *  the necessity to declare all other events which are out of interest.
 */
public class DefaultDcauthwebserverEventListener implements DcauthwebserverEventListener {
  /**
   * A public no-argument constructor lets subclasses, including anonymous ones, be created without
   * further setup.
   */
  public DefaultDcauthwebserverEventListener() { }

  /**
   *  Signalizes a new connection pending for acceptance.
   */
  public void accept(DcauthwebserverAcceptEvent e) {}

  /**
   * Does nothing by default, so any handling of authentication attempts must come from an
   * override.
   */
  public void authAttempt(DcauthwebserverAuthAttemptEvent e) {}

  /**
   * Empty, so connection handling needs an override in a subclass.
   */
  public void connect(DcauthwebserverConnectEvent e) {}

  /**
   * Custom parameters are ignored here unless a subclass overrides this method.
   */
  public void customParametersReceived(DcauthwebserverCustomParametersReceivedEvent e) {}

  /**
   * Empty, so disconnect handling needs an override in a subclass.
   */
  public void disconnect(DcauthwebserverDisconnectEvent e) {}

  /**
   *  Information about an error lying outside the regular runtime.
   */
  public void error(DcauthwebserverErrorEvent e) {}

  /**
   * Left empty, so a listener that does not override this method takes no part in the external
   * signing step.
   */
  public void externalSign(DcauthwebserverExternalSignEvent e) {}

  /**
   *  Request client key password.
   */
  public void keySecretNeeded(DcauthwebserverKeySecretNeededEvent e) {}

  /**
   *  Conveys various logging details.
   */
  public void log(DcauthwebserverLogEvent e) {}

  /**
   * Notifications are dropped here unless a subclass overrides this method.
   */
  public void notification(DcauthwebserverNotificationEvent e) {}

  /**
   * Received parameters are ignored here unless a subclass overrides this method.
   */
  public void parameterReceived(DcauthwebserverParameterReceivedEvent e) {}

  /**
   *  Request server certificate password.
   */
  public void passwordNeeded(DcauthwebserverPasswordNeededEvent e) {}

  /**
   *  Force-loads the extended parameters for the connection.
   */
  public void readOption(DcauthwebserverReadOptionEvent e) {}

  /**
   *  Provides the server certificate to be used for handshake.
   */
  public void selectCert(DcauthwebserverSelectCertEvent e) {}

  /**
   * Empty, so sign request handling needs an override in a subclass.
   */
  public void signRequest(DcauthwebserverSignRequestEvent e) {}

  /**
   * Empty, so completed sign requests are ignored unless a subclass overrides this method.
   */
  public void signRequestCompleted(DcauthwebserverSignRequestCompletedEvent e) {}

  /**
   * Empty by default, so interception is skipped unless a subclass overrides this method.
   */
  public void supercoreIntercept(DcauthwebserverSupercoreInterceptEvent e) {}

  /**
   *  Right before a timestamp request is sent to the TSP server.
   */
  public void timestampRequest(DcauthwebserverTimestampRequestEvent e) {}

  /**
   * Empty, so the event is ignored unless a subclass overrides this method.
   */
  public void writeOption(DcauthwebserverWriteOptionEvent e) {}

  /**
   *  Fired for the server to validate the client&apos;s certificate.
   */
  public void TLSCertValidate(DcauthwebserverTLSCertValidateEvent e) {}

  /**
   *  Fired when a TLS handshake is successfully established.
   */
  public void TLSEstablished(DcauthwebserverTLSEstablishedEvent e) {}

  /**
   *  Indicates the process of TLS handshaking.
   */
  public void TLSHandshake(DcauthwebserverTLSHandshakeEvent e) {}

  /**
   * Empty, so pre-shared key handling needs an override in a subclass.
   */
  public void TLSPSK(DcauthwebserverTLSPSKEvent e) {}

  /**
   *  Fires when the established TLS connection is shutting down.
   */
  public void TLSShutdown(DcauthwebserverTLSShutdownEvent e) {}

}
