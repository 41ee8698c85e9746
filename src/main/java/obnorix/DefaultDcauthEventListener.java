package obnorix;

/**
 *  Default dcauth event listener. Provides the empty implementation
 *  of the DcauthEventListener interface.
 *  This class can be extended to provide event listener implementations
 *  that utilize only a small subset of the available events, but without
 *  the necessity to declare all other events which are out of interest.
 */
public class DefaultDcauthEventListener implements DcauthEventListener {
  /**
   * A public no-argument constructor lets subclasses, including anonymous ones, be created without
   * further setup.
   */
  public DefaultDcauthEventListener() { }

  /**
   *  Fires after custom parameters have been received.
   */
  public void customParametersReceived(DcauthCustomParametersReceivedEvent e) {}

  /**
   *  Information about an error lying outside the regular runtime.
   */
  public void error(DcauthErrorEvent e) {}

  /**
   * Left empty, so a listener that does not override this method takes no part in the external
   * signing step.
   */
  public void externalSign(DcauthExternalSignEvent e) {}

  /**
   *  Request client key password.
   */
  public void keySecretNeeded(DcauthKeySecretNeededEvent e) {}

  /**
   *  Provides details about various protocol-specific events.
   */
  public void notification(DcauthNotificationEvent e) {}

  /**
   *  Fires when a contents has been received.
   */
  public void parameterReceived(DcauthParameterReceivedEvent e) {}

  /**
   *  Fires when the contents are about to be signed.
   */
  public void signRequest(DcauthSignRequestEvent e) {}

  /**
   *  Fires when signing was completed.
   */
  public void signRequestCompleted(DcauthSignRequestCompletedEvent e) {}

  /**
   * Empty by default, so interception is skipped unless a subclass overrides this method.
   */
  public void supercoreIntercept(DcauthSupercoreInterceptEvent e) {}

  /**
   *  Fires right before a timestamp request would be sent to the TSP server.
   */
  public void timestampRequest(DcauthTimestampRequestEvent e) {}

  /**
   *  Requests the TLS client certificate for authentication on the server side.
   */
  public void TLSCertNeeded(DcauthTLSCertNeededEvent e) {}

  /**
   *  Fires to validate the server&apos;s certificate.
   */
  public void TLSCertValidate(DcauthTLSCertValidateEvent e) {}

  /**
   *  Fires whenever a TLS connection handshake was established.
   */
  public void TLSEstablished(DcauthTLSEstablishedEvent e) {}

  /**
   *  Indicates the process of handshaking for a TLS connection.
   */
  public void TLSHandshake(DcauthTLSHandshakeEvent e) {}

  /**
   *  Fires after a TLS connection was closed.
   */
  public void TLSShutdown(DcauthTLSShutdownEvent e) {}

}
