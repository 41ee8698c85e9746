package obnorix;

/**
 * Adapter for PdfverifierEventListener in which every handler has an empty body, so a subclass
 * overrides only the events it cares about and inherits no-ops for the rest. A handler left as is
 * changes nothing in its event object, so whatever values the caller placed in the event before
 * firing it stay as they were. This covers, for example, the certificate, chain and signature
 * validation events, whose outcome is then whatever the event already carried. Because the class
 * implements the interface, adding a method to PdfverifierEventListener also requires an empty
 * override here, or every subclass stops compiling.
 */
public class DefaultPdfverifierEventListener implements PdfverifierEventListener  {

    /**
     * Fires when a TLS client requests the server to supply a client certificate.
     * @param e the event object
     */
	@Override
	public void TLSCertNeeded(PdfverifierTLSCertNeededEvent e) {}


    /**
     * Fires when a TLS endpoint has completed a certificate validation.
     * @param e the event object
     */
	@Override
	public void TLSCertValidate(PdfverifierTLSCertValidateEvent e) {}


    /**
     * Fires when the TLS connection is successfully established after handshake.
     * @param e the event object
     */
	@Override
	public void TLSEstablished(PdfverifierTLSEstablishedEvent e) {}


    /**
     * Fires on every TLS handshake step.
     * @param e the event object
     */
	@Override
	public void TLSHandshake(PdfverifierTLSHandshakeEvent e) {}


    /**
     * Fires when a TLS connection is about to be shut down.
     * @param e the event object
     */
	@Override
	public void TLSShutdown(PdfverifierTLSShutdownEvent e) {}


    /**
     * Fires when a chain element is downloaded.
     * @param e the event object
     */
	@Override
	public void chainElementDownload(PdfverifierChainElementDownloadEvent e) {}


    /**
     * Fires when chain element information is needed to build the certificate chain.
     * @param e the event object
     */
	@Override
	public void chainElementNeeded(PdfverifierChainElementNeededEvent e) {}


    /**
     * Fires when the chain is validated.
     * @param e the event object
     */
	@Override
	public void chainValidated(PdfverifierChainValidatedEvent e) {}


    /**
     * Fires when the chain is being processed.
     * @param e the event object
     */
	@Override
	public void chainValidationProgress(PdfverifierChainValidationProgressEvent e) {}


    /**
     * Fires when the document is successfully loaded, meaning, it (and possibly its signature properties) is parsed successfully.
     * @param e the event object
     */
	@Override
	public void documentLoaded(PdfverifierDocumentLoadedEvent e) {}


    /**
     * Fires every time a protected PDF document is encountered.
     * @param e the event object
     */
	@Override
	public void encrypted(PdfverifierEncryptedEvent e) {}


    /**
     * Fires in case of an exception during component operation.
     * @param e the event object
     */
	@Override
	public void error(PdfverifierErrorEvent e) {}


    /**
     * Fires to notify the user about various events that happen during component operation.
     * @param e the event object
     */
	@Override
	public void notification(PdfverifierNotificationEvent e) {}


    /**
     * Fires when a signature (not its validity) has been detected.
     * @param e the event object
     */
	@Override
	public void signatureFound(PdfverifierSignatureFoundEvent e) {}


    /**
     * Fires after the signature is validated.
     * @param e the event object
     */
	@Override
	public void signatureValidated(PdfverifierSignatureValidatedEvent e) {}


    /**
     * Provides access to various middlestages of TLS processing.
     * @param e the event object
     */
	@Override
	public void supercoreIntercept(PdfverifierSupercoreInterceptEvent e) {}


    /**
     * Fires to notify of a found timestamp.
     * @param e the event object
     */
	@Override
	public void timestampFound(PdfverifierTimestampFoundEvent e) {}


    /**
     * Fires to notify of a validated timestamp.
     * @param e the event object
     */
	@Override
	public void timestampValidated(PdfverifierTimestampValidatedEvent e) {}


}
