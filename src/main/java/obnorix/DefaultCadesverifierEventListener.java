package obnorix;

/**
 *  Default cadesverifier event listener. Provides the empty implementation
 *  of the CadesverifierEventListener interface.
 *  This class can be extended to provide event listener implementations
 *  that utilize only a small subset of the available events, but without
 *  the necessity to declare all other events which are out of interest.
 */
public class DefaultCadesverifierEventListener implements CadesverifierEventListener {
  /**
   * A public no-argument constructor lets subclasses, including anonymous ones, be created without
   * further setup.
   */
  public DefaultCadesverifierEventListener() { }

  /**
   *  Provides information about the chain certificates being downloaded.
   */
  public void chainElementDownload(CadesverifierChainElementDownloadEvent e) {}

  /**
   *  Fires when a certificate chain element needs to be downloaded.
   */
  public void chainElementNeeded(CadesverifierChainElementNeededEvent e) {}

  /**
   *  Reports certificate chain validation details.
   */
  public void chainValidated(CadesverifierChainValidatedEvent e) {}

  /**
   *  Reports chain validation progress.
   */
  public void chainValidationProgress(CadesverifierChainValidationProgressEvent e) {}

  /**
   *  Fires if an exception outside runtime occurs.
   */
  public void error(CadesverifierErrorEvent e) {}

  /**
   *  Indicates ongoing protocol events.
   */
  public void notification(CadesverifierNotificationEvent e) {}

  /**
   *  Fires when a new signature is found.
   */
  public void signatureFound(CadesverifierSignatureFoundEvent e) {}

  /**
   *  Fires each time a signature has been processed.
   */
  public void signatureProcessed(CadesverifierSignatureProcessedEvent e) {}

  /**
   *  Reports the result of each signature that has gone through validation.
   */
  public void signatureValidated(CadesverifierSignatureValidatedEvent e) {}

  /**
   * Empty by default, so interception is skipped unless a subclass overrides this method.
   */
  public void supercoreIntercept(CadesverifierSupercoreInterceptEvent e) {}

  /**
   *  Approaches the timestamp being detected.
   */
  public void timestampFound(CadesverifierTimestampFoundEvent e) {}

  /**
   *  Fires each time a timestamp has been processed.
   */
  public void timestampProcessed(CadesverifierTimestampProcessedEvent e) {}

  /**
   *  Reports the result of timestamp validation.
   */
  public void timestampValidated(CadesverifierTimestampValidatedEvent e) {}

  /**
   *  Requests a client certificate for TLS client authentication.
   */
  public void TLSCertNeeded(CadesverifierTLSCertNeededEvent e) {}

  /**
   *  Fires to validate the server&apos;s certificate.
   */
  public void TLSCertValidate(CadesverifierTLSCertValidateEvent e) {}

  /**
   *  Fires whenever a TLS connection has been successfully established.
   */
  public void TLSEstablished(CadesverifierTLSEstablishedEvent e) {}

  /**
   *  Fires if the handshake initiated by the server failed.
   */
  public void TLSHandshake(CadesverifierTLSHandshakeEvent e) {}

  /**
   *  Fires when a TLS connection has been closed by either party.
   */
  public void TLSShutdown(CadesverifierTLSShutdownEvent e) {}

}
