/*
 * Receives the certificate validator's events: the processing and validation steps for a
 * certificate, downloads of CRLs, OCSP responses and CA certificates, and the stages of a TLS
 * connection.
 */
package obnorix;

public interface CertificatevalidatorEventListener extends java.util.EventListener {
  public void supercoreIntercept(CertificatevalidatorSupercoreInterceptEvent e);
  /**
   * Error events carry a numeric code and a text description.
   */
  public void error(CertificatevalidatorErrorEvent e);
  public void notification(CertificatevalidatorNotificationEvent e);
  /**
   * Both processing events carry the certificate plus integer validity and validationDetails
   * fields.
   */
  public void beforeCertificateProcessing(CertificatevalidatorBeforeCertificateProcessingEvent e);
  public void afterCertificateProcessing(CertificatevalidatorAfterCertificateProcessingEvent e);
  /**
   * Each before-download event has a public location field that holds the URI of the item to
   * fetch.
   */
  public void beforeCRLDownload(CertificatevalidatorBeforeCRLDownloadEvent e);
  public void CRLDownloaded(CertificatevalidatorCRLDownloadedEvent e);
  public void CRLNeeded(CertificatevalidatorCRLNeededEvent e);
  public void beforeOCSPDownload(CertificatevalidatorBeforeOCSPDownloadEvent e);
  public void OCSPDownloaded(CertificatevalidatorOCSPDownloadedEvent e);
  public void beforeCertificateValidation(CertificatevalidatorBeforeCertificateValidationEvent e);
  public void afterCertificateValidation(CertificatevalidatorAfterCertificateValidationEvent e);
  public void beforeCACertificateDownload(CertificatevalidatorBeforeCACertificateDownloadEvent e);
  public void CACertificateDownloaded(CertificatevalidatorCACertificateDownloadedEvent e);
  /**
   * Its event carries only cert, the certificate that lacks a known CA certificate.
   */
  public void CACertificateNeeded(CertificatevalidatorCACertificateNeededEvent e);
  public void TLSCertNeeded(CertificatevalidatorTLSCertNeededEvent e);
  public void TLSCertValidate(CertificatevalidatorTLSCertValidateEvent e);
  public void TLSEstablished(CertificatevalidatorTLSEstablishedEvent e);
  public void TLSHandshake(CertificatevalidatorTLSHandshakeEvent e);
  public void TLSShutdown(CertificatevalidatorTLSShutdownEvent e);
}
