/*
 * Declares one void callback for each signer event type. Because nothing is returned, a handler
 * answers by writing the public fields of the event object it receives.
 */
package obnorix;

import java.util.EventListener;

//21 methods
public interface AsicsignerEventListener extends EventListener {
    /**
     * The five TLS callbacks come first. Of their events, only the handshake and established
     * events carry an abort flag.
     */
    public void TLSCertNeeded(AsicsignerTLSCertNeededEvent args);
    public void TLSCertValidate(AsicsignerTLSCertValidateEvent args);
    public void TLSEstablished(AsicsignerTLSEstablishedEvent args);
    public void TLSHandshake(AsicsignerTLSHandshakeEvent args);
    public void TLSShutdown(AsicsignerTLSShutdownEvent args);
    public void chainElementDownload(AsicsignerChainElementDownloadEvent args);
    public void chainElementNeeded(AsicsignerChainElementNeededEvent args);
    public void chainElementStore(AsicsignerChainElementStoreEvent args);
    public void chainValidated(AsicsignerChainValidatedEvent args);
    public void chainValidationProgress(AsicsignerChainValidationProgressEvent args);
    public void containerLoaded(AsicsignerContainerLoadedEvent args);
    public void error(AsicsignerErrorEvent args);
    /**
     * The handler receives data and hashAlgorithm and may place its result in signedData. The
     * verifier listener has no such callback.
     */
    public void externalSign(AsicsignerExternalSignEvent args);
    public void fileExtractionStart(AsicsignerFileExtractionStartEvent args);
    public void notification(AsicsignerNotificationEvent args);
    public void signatureFound(AsicsignerSignatureFoundEvent args);
    public void signatureValidated(AsicsignerSignatureValidatedEvent args);
    public void supercoreIntercept(AsicsignerSupercoreInterceptEvent args);
    public void timestampFound(AsicsignerTimestampFoundEvent args);
    /**
     * The handler may rewrite timestampRequest, preset timestampResponse or set suppressDefault.
     * This is the other callback the verifier listener lacks.
     */
    public void timestampRequest(AsicsignerTimestampRequestEvent args);
    public void timestampValidated(AsicsignerTimestampValidatedEvent args);
}
