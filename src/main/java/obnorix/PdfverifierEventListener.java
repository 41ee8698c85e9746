/*
 * Callback interface declaring eighteen handler methods, each taking its matching event object
 * from this package. Together they cover chain validation, document loading, encryption,
 * signatures, timestamps, TLS sessions, errors, notifications and intercepts. A class implementing
 * it must supply all eighteen, so one that cares about only a few still needs empty bodies for the
 * rest.
 */
package obnorix;

import java.util.EventListener;

public interface PdfverifierEventListener extends EventListener {
  void chainElementDownload(PdfverifierChainElementDownloadEvent e);

  void chainElementNeeded(PdfverifierChainElementNeededEvent e);

  void chainValidated(PdfverifierChainValidatedEvent e);

  void chainValidationProgress(PdfverifierChainValidationProgressEvent e);

  void documentLoaded(PdfverifierDocumentLoadedEvent e);

  void encrypted(PdfverifierEncryptedEvent e);

  void error(PdfverifierErrorEvent e);

  void signatureFound(PdfverifierSignatureFoundEvent e);

  void signatureValidated(PdfverifierSignatureValidatedEvent e);

  void timestampFound(PdfverifierTimestampFoundEvent e);

  void timestampValidated(PdfverifierTimestampValidatedEvent e);

  void TLSCertNeeded(PdfverifierTLSCertNeededEvent e);

  void TLSCertValidate(PdfverifierTLSCertValidateEvent e);

  void TLSEstablished(PdfverifierTLSEstablishedEvent e);

  void TLSHandshake(PdfverifierTLSHandshakeEvent e);

  void TLSShutdown(PdfverifierTLSShutdownEvent e);

  void notification(PdfverifierNotificationEvent e);

  void supercoreIntercept(PdfverifierSupercoreInterceptEvent e);

}
