package obnorix;

/**
 *  Default certificatevalidator event listener. Provides the empty implementation
 *  of the CertificatevalidatorEventListener interface.
 *  This class can be extended to provide event listener implementations
 *  that utilize only a small subset of the available events, but without
 *  the necessity to declare all other events which are out of interest.
 */
public class DefaultCertificatevalidatorEventListener implements CertificatevalidatorEventListener {
  /**
   * A public no-argument constructor lets subclasses, including anonymous ones, be created without
   * further setup.
   */
  public DefaultCertificatevalidatorEventListener() { }

  /**
   *  Signals that the certificate has been processed.
   */
  public void afterCertificateProcessing(CertificatevalidatorAfterCertificateProcessingEvent e) {}

  /**
   *  Signals that certificate validation has completed.
   */
  public void afterCertificateValidation(CertificatevalidatorAfterCertificateValidationEvent e) {}

  /**
   *  Informs that the CA certificate is needed and is going to be downloaded.
   */
  public void beforeCACertificateDownload(CertificatevalidatorBeforeCACertificateDownloadEvent e) {}

  /**
   *  Notifies that a CRL is going to be downloaded.
   */
  public void beforeCRLDownload(CertificatevalidatorBeforeCRLDownloadEvent e) {}

  /**
   *  Conveys the current certificate in process.
   */
  public void beforeCertificateProcessing(CertificatevalidatorBeforeCertificateProcessingEvent e) {}

  /**
   *  Reports the certificate being validated.
   */
  public void beforeCertificateValidation(CertificatevalidatorBeforeCertificateValidationEvent e) {}

  /**
   *  Notifies the control that the revocation status of the certificate will be queried from the OCSP responder.
   */
  public void beforeOCSPDownload(CertificatevalidatorBeforeOCSPDownloadEvent e) {}

  /**
   *  Information about an error lying outside the regular runtime.
   */
  public void error(CertificatevalidatorErrorEvent e) {}

  /**
   *  Provides details about various protocol-specific events.
   */
  public void notification(CertificatevalidatorNotificationEvent e) {}

  /**
   * Empty by default, so interception is skipped unless a subclass overrides this method.
   */
  public void supercoreIntercept(CertificatevalidatorSupercoreInterceptEvent e) {}

  /**
   *  Signals that the CA certificate has been downloaded.
   */
  public void CACertificateDownloaded(CertificatevalidatorCACertificateDownloadedEvent e) {}

  /**
   *  Informs that the CA certificate is needed.
   */
  public void CACertificateNeeded(CertificatevalidatorCACertificateNeededEvent e) {}

  /**
   *  Signals that a CRL has been downloaded.
   */
  public void CRLDownloaded(CertificatevalidatorCRLDownloadedEvent e) {}

  /**
   *  Signals that a CRL is needed.
   */
  public void CRLNeeded(CertificatevalidatorCRLNeededEvent e) {}

  /**
   *  Passes the OCSP response received from an OCSP responder.
   */
  public void OCSPDownloaded(CertificatevalidatorOCSPDownloadedEvent e) {}

  /**
   *  Requests a client certificate for TLS client authentication.
   */
  public void TLSCertNeeded(CertificatevalidatorTLSCertNeededEvent e) {}

  /**
   *  Fires to validate the server&apos;s certificate.
   */
  public void TLSCertValidate(CertificatevalidatorTLSCertValidateEvent e) {}

  /**
   *  Fires whenever a TLS connection has been successfully established.
   */
  public void TLSEstablished(CertificatevalidatorTLSEstablishedEvent e) {}

  /**
   *  Fires if the handshake initiated by the server failed.
   */
  public void TLSHandshake(CertificatevalidatorTLSHandshakeEvent e) {}

  /**
   *  Fires when a TLS connection has been closed by either party.
   */
  public void TLSShutdown(CertificatevalidatorTLSShutdownEvent e) {}

}
