package obnorix;

import java.util.EventListener;

/**
 * Implementers must define all 22 callbacks. There are no default methods, so adding one here
 * breaks every existing implementation. Each callback takes its own Pdfsigner*Event, whose public
 * fields carry the event data.
 */
public interface PdfsignerEventListener extends EventListener {
  void TLSCertNeeded(PdfsignerTLSCertNeededEvent e);

  void TLSCertValidate(PdfsignerTLSCertValidateEvent e);

  void TLSEstablished(PdfsignerTLSEstablishedEvent e);

  void TLSHandshake(PdfsignerTLSHandshakeEvent e);

  void TLSShutdown(PdfsignerTLSShutdownEvent e);

  void chainElementDownload(PdfsignerChainElementDownloadEvent e);

  void chainElementNeeded(PdfsignerChainElementNeededEvent e);

  void chainValidated(PdfsignerChainValidatedEvent e);

  void chainValidationProgress(PdfsignerChainValidationProgressEvent e);

  void documentLoaded(PdfsignerDocumentLoadedEvent e);

  void encrypted(PdfsignerEncryptedEvent e);

  void error(PdfsignerErrorEvent e);

  void externalDecrypt(PdfsignerExternalDecryptEvent e);

  void externalSign(PdfsignerExternalSignEvent e);

  void notification(PdfsignerNotificationEvent e);

  void preRenderWidget(PdfsignerPreRenderWidgetEvent e);

  void signatureFound(PdfsignerSignatureFoundEvent e);

  void signatureValidated(PdfsignerSignatureValidatedEvent e);

  void supercoreIntercept(PdfsignerSupercoreInterceptEvent e);

  void timestampFound(PdfsignerTimestampFoundEvent e);

  void timestampRequest(PdfsignerTimestampRequestEvent e);

  void timestampValidated(PdfsignerTimestampValidatedEvent e);
}
