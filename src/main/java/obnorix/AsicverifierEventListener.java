/*
 * Declares one void callback for each verifier event. Handlers read, and may write, the public
 * fields of the event passed in. It matches the signer listener except that it has no externalSign
 * or timestampRequest callback.
 */
package obnorix;

import java.util.EventListener;

//19 methods
public interface AsicverifierEventListener extends EventListener {
    /**
     * TLS callbacks cover certificate need, validation, establishment, handshake and shutdown.
     */
    public void TLSCertNeeded(AsicverifierTLSCertNeededEvent args);
    public void TLSCertValidate(AsicverifierTLSCertValidateEvent args);
    public void TLSEstablished(AsicverifierTLSEstablishedEvent args);
    public void TLSHandshake(AsicverifierTLSHandshakeEvent args);
    public void TLSShutdown(AsicverifierTLSShutdownEvent args);
    public void chainElementDownload(AsicverifierChainElementDownloadEvent args);
    public void chainElementNeeded(AsicverifierChainElementNeededEvent args);
    public void chainElementStore(AsicverifierChainElementStoreEvent args);
    public void chainValidated(AsicverifierChainValidatedEvent args);
    public void chainValidationProgress(AsicverifierChainValidationProgressEvent args);
    public void containerLoaded(AsicverifierContainerLoadedEvent args);
    public void error(AsicverifierErrorEvent args);
    /**
     * The handler can set the event's extract flag and destFile path before extraction proceeds.
     */
    public void fileExtractionStart(AsicverifierFileExtractionStartEvent args);
    public void notification(AsicverifierNotificationEvent args);
    public void signatureFound(AsicverifierSignatureFoundEvent args);
    public void signatureValidated(AsicverifierSignatureValidatedEvent args);
    public void supercoreIntercept(AsicverifierSupercoreInterceptEvent args);
    public void timestampFound(AsicverifierTimestampFoundEvent args);
    public void timestampValidated(AsicverifierTimestampValidatedEvent args);
}
