/*
 * Callback contract for signer events: twenty-four methods, each taking its own Soapsigner event
 * type, covering TLS connection steps, certificate chain handling, external signing and
 * formatting, references, signatures and timestamps. An implementation must supply every method,
 * because the interface gives no default bodies. Every method returns void, so any answer from a
 * handler can only travel through the public fields of the event object it receives.
 */
package obnorix;

import java.util.EventListener;

public interface SoapsignerEventListener extends EventListener {
  void TLSCertNeeded(SoapsignerTLSCertNeededEvent e);
  void TLSCertValidate(SoapsignerTLSCertValidateEvent e);
  void TLSEstablished(SoapsignerTLSEstablishedEvent e);
  void TLSHandshake(SoapsignerTLSHandshakeEvent e);
  void TLSShutdown(SoapsignerTLSShutdownEvent e);
  void chainElementDownload(SoapsignerChainElementDownloadEvent e);
  void chainElementNeeded(SoapsignerChainElementNeededEvent e);
  void chainElementStore(SoapsignerChainElementStoreEvent e);
  void chainValidated(SoapsignerChainValidatedEvent e);
  void chainValidationProgress(SoapsignerChainValidationProgressEvent e);
  void error(SoapsignerErrorEvent e);
  /**
   * Unlike the verifier listener, this contract also has externalSign, formatElement, formatText
   * and timestampRequest.
   */
  void externalSign(SoapsignerExternalSignEvent e);
  void formatElement(SoapsignerFormatElementEvent e);
  void formatText(SoapsignerFormatTextEvent e);
  void messageLoaded(SoapsignerMessageLoadedEvent e);
  void notification(SoapsignerNotificationEvent e);
  void referenceValidated(SoapsignerReferenceValidatedEvent e);
  void resolveReference(SoapsignerResolveReferenceEvent e);
  void signatureFound(SoapsignerSignatureFoundEvent e);
  void signatureValidated(SoapsignerSignatureValidatedEvent e);
  void supercoreIntercept(SoapsignerSupercoreInterceptEvent e);
  void timestampFound(SoapsignerTimestampFoundEvent e);
  void timestampRequest(SoapsignerTimestampRequestEvent e);
  void timestampValidated(SoapsignerTimestampValidatedEvent e);
}
