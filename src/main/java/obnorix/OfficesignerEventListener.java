package obnorix;

import java.util.EventListener;

/**
 * Implementations must provide every method; there are no default methods, so adding one breaks
 * existing listeners.
 */
public interface OfficesignerEventListener extends EventListener {
  void supercoreIntercept(final OfficesignerSupercoreInterceptEvent supercoreInterceptEvent);

  void error(final OfficesignerErrorEvent errorEvent);

  void externalSign(final OfficesignerExternalSignEvent externalSignEvent);

  void notification(final OfficesignerNotificationEvent notificationEvent);

  /**
   * Fires when the component detects a downloaded certificate, CRL or OCSP.
   */
  void chainElementStore(final OfficesignerChainElementStoreEvent e);

  /**
   * Fires when the next chain element needs to be downloaded or otherwise fetched.
   */
  void chainElementNeeded(final OfficesignerChainElementNeededEvent e);

  /**
   * Fires with every certificate or CRL being downloaded over the network.
   */
  void chainElementDownload(final OfficesignerChainElementDownloadEvent chainElementDownloadEvent);

  /**
   * Fires to indicate progress on the various stages of the chain validation process.
   */
  void chainValidationProgress(final OfficesignerChainValidationProgressEvent chainValidationProgressEvent);

  /**
   * Fires after the document is loaded; the event's cancel flag lets the handler stop further
   * processing.
   */
  void documentLoaded(final OfficesignerDocumentLoadedEvent e);

  /**
   * Fires when validation of a certificate chain is complete.
   */
  void chainValidated(final OfficesignerChainValidatedEvent e);

  /**
   * Information for the user about the certificate from signature that is about to be validated.
   */
  void signatureFound(final OfficesignerSignatureFoundEvent signatureFoundEvent);

  /**
   * Fires when validation of a signature is complete.
   */
  void signatureValidated(final OfficesignerSignatureValidatedEvent signatureValidatedEvent);

  /**
   * Fires when a timestamp is found in the signature.
   */
  void timestampFound(final OfficesignerTimestampFoundEvent timestampFoundEvent);

  /**
   * Fires when a timestamp is requested.
   */
  void timestampRequest(final OfficesignerTimestampRequestEvent timestampRequestEvent);

  /**
   * Fires when validation of a timestamp is complete.
   */
  void timestampValidated(final OfficesignerTimestampValidatedEvent timestampValidatedEvent);

  /**
   * The five TLS callbacks cover certificate request, validation, establishment, handshake and
   * shutdown of network connections.
   */
  void TLSCertNeeded(final OfficesignerTLSCertNeededEvent tlsCertNeededEvent);

  void TLSCertValidate(final OfficesignerTLSCertValidateEvent tlsCertValidateEvent);

  void TLSEstablished(final OfficesignerTLSEstablishedEvent tlsEstablishedEvent);

  void TLSHandshake(final OfficesignerTLSHandshakeEvent tlsHandshakeEvent);

  void TLSShutdown(final OfficesignerTLSShutdownEvent tlsShutdownEvent);
}
