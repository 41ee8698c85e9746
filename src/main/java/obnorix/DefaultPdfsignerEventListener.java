/*
 * Implements PdfsignerEventListener with empty handlers across TLS, chain validation, document,
 * encryption, widget rendering, signature and timestamp events. A subclass overrides only what it
 * needs and inherits do-nothing handlers for the rest. No handler keeps state or touches its
 * argument, so call order does not matter and null events pass.
 */
package obnorix;

public class DefaultPdfsignerEventListener implements PdfsignerEventListener {
	public void TLSCertNeeded(PdfsignerTLSCertNeededEvent event) {}
	public void TLSCertValidate(PdfsignerTLSCertValidateEvent event) {}
	public void TLSEstablished(PdfsignerTLSEstablishedEvent event) {}
	public void TLSHandshake(PdfsignerTLSHandshakeEvent event) {}
	public void TLSShutdown(PdfsignerTLSShutdownEvent event) {}
	public void chainElementDownload(PdfsignerChainElementDownloadEvent event) {}
	public void chainElementNeeded(PdfsignerChainElementNeededEvent event) {}
	public void chainValidated(PdfsignerChainValidatedEvent event) {}
	public void chainValidationProgress(PdfsignerChainValidationProgressEvent event) {}
	public void documentLoaded(PdfsignerDocumentLoadedEvent event) {}
	public void encrypted(PdfsignerEncryptedEvent event) {}
	public void error(PdfsignerErrorEvent event) {}
	public void externalDecrypt(PdfsignerExternalDecryptEvent event) {}
	/**
	 * Leaves the event unchanged, so whatever a caller reads from it afterwards is what it set
	 * before.
	 */
	public void externalSign(PdfsignerExternalSignEvent event) {}
	public void notification(PdfsignerNotificationEvent event) {}
	/**
	 * Does nothing before rendering; the widget event is ignored.
	 */
	public void preRenderWidget(PdfsignerPreRenderWidgetEvent event) {}
	public void signatureFound(PdfsignerSignatureFoundEvent event) {}
	public void signatureValidated(PdfsignerSignatureValidatedEvent event) {}
	public void supercoreIntercept(PdfsignerSupercoreInterceptEvent event) {}
	public void timestampFound(PdfsignerTimestampFoundEvent event) {}
	public void timestampRequest(PdfsignerTimestampRequestEvent event) {}
	public void timestampValidated(PdfsignerTimestampValidatedEvent event) {}
}
