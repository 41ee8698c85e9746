package obnorix;

/**
 *  Default cadessigner event listener. Provides the empty implementation
 *  of the CadessignerEventListener interface.
 *  This class can be extended to provide event listener implementations
 *  that utilize only a small subset of the available events, but without
 *  the necessity to declare all other events which are out of interest.
 */
public class DefaultCadessignerEventListener implements CadessignerEventListener {
  /**
   * A public no-argument constructor lets subclasses, including anonymous ones, be created without
   * further setup.
   */
  public DefaultCadessignerEventListener() { }

  /**
   *  Fires immediately before the component is going to download the chain certificate.
   */
  public void chainElementDownload(CadessignerChainElementDownloadEvent e) {}

  /**
   *  Information about the current element in the chain being validated.
   */
  public void chainElementNeeded(CadessignerChainElementNeededEvent e) {}

  /**
   *  Information about the current element in the chain being validated.
   */
  public void chainValidationProgress(CadessignerChainValidationProgressEvent e) {}

  /**
   *  Information about an error lying outside the regular runtime.
   */
  public void error(CadessignerErrorEvent e) {}

  /**
   * Left empty, so a listener that does not override this method takes no part in the external
   * signing step.
   */
  public void externalSign(CadessignerExternalSignEvent e) {}

  /**
   *  Provides details about various protocol-specific events.
   */
  public void notification(CadessignerNotificationEvent e) {}

  /**
   * Empty by default, so interception is skipped unless a subclass overrides this method.
   */
  public void supercoreIntercept(CadessignerSupercoreInterceptEvent e) {}

  /**
   *  Fires immediately before a timestamp request is going to be sent to the TSP server.
   */
  public void timestampRequest(CadessignerTimestampRequestEvent e) {}

  /**
   *  Requests a client certificate for TLS client authentication.
   */
  public void TLSCertNeeded(CadessignerTLSCertNeededEvent e) {}

  /**
   *  Fires to validate the server&apos;s certificate.
   */
  public void TLSCertValidate(CadessignerTLSCertValidateEvent e) {}

  /**
   *  Fires whenever a TLS connection has been successfully established.
   */
  public void TLSEstablished(CadessignerTLSEstablishedEvent e) {}

  /**
   *  Fires if the handshake initiated by the server failed.
   */
  public void TLSHandshake(CadessignerTLSHandshakeEvent e) {}

  /**
   *  Fires when a TLS connection has been closed by either party.
   */
  public void TLSShutdown(CadessignerTLSShutdownEvent e) {}

}
