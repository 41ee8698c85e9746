/*
 * Callback contract for verifier events: twenty methods, each taking a Soapverifier event type. It
 * mirrors the signer listener without the external signing, formatting and timestamp-request
 * callbacks. A class implementing both listeners therefore carries each shared method name as two
 * overloads, one per parameter type. Every method returns void, so any answer from a handler can
 * travel only through the event objects' public fields.
 */
package obnorix;

import java.util.EventListener;

public interface SoapverifierEventListener extends EventListener {
  void TLSCertNeeded(SoapverifierTLSCertNeededEvent e);
  void TLSCertValidate(SoapverifierTLSCertValidateEvent e);
  void TLSEstablished(SoapverifierTLSEstablishedEvent e);
  void TLSHandshake(SoapverifierTLSHandshakeEvent e);
  void TLSShutdown(SoapverifierTLSShutdownEvent e);
  void chainElementDownload(SoapverifierChainElementDownloadEvent e);
  void chainElementNeeded(SoapverifierChainElementNeededEvent e);
  void chainElementStore(SoapverifierChainElementStoreEvent e);
  void chainValidated(SoapverifierChainValidatedEvent e);
  void chainValidationProgress(SoapverifierChainValidationProgressEvent e);
  void error(SoapverifierErrorEvent e);
  void messageLoaded(SoapverifierMessageLoadedEvent e);
  void notification(SoapverifierNotificationEvent e);
  void referenceValidated(SoapverifierReferenceValidatedEvent e);
  void resolveReference(SoapverifierResolveReferenceEvent e);
  void signatureFound(SoapverifierSignatureFoundEvent e);
  void signatureValidated(SoapverifierSignatureValidatedEvent e);
  void supercoreIntercept(SoapverifierSupercoreInterceptEvent e);
  void timestampFound(SoapverifierTimestampFoundEvent e);
  void timestampValidated(SoapverifierTimestampValidatedEvent e);
}
