/*
 * Declares the callbacks a verifying component calls, one per event kind, each taking an event
 * object that only code in this package can construct. Besides the events it shares with the
 * signer's listener, it reports found and validated signatures, timestamps and chains. Handlers
 * steer the checks by writing the public fields on the events.
 */
package obnorix;

/** 
 * An interface containing event handling methods for an Authenticodeverifier component.
 * Implement this interface to define how to respond to Authenticodeverifier events.
 */
public interface AuthenticodeverifierEventListener extends java.util.EventListener {
	public void TLSCertNeeded(AuthenticodeverifierTLSCertNeededEvent e);
	public void TLSCertValidate(AuthenticodeverifierTLSCertValidateEvent e);
	public void TLSEstablished(AuthenticodeverifierTLSEstablishedEvent e);
	public void TLSHandshake(AuthenticodeverifierTLSHandshakeEvent e);
	public void TLSShutdown(AuthenticodeverifierTLSShutdownEvent e);
	public void chainElementDownload(AuthenticodeverifierChainElementDownloadEvent e);
	public void chainElementNeeded(AuthenticodeverifierChainElementNeededEvent e);
	/**
	 * validationResult holds one of the chain codes 0 to 3, from valid to cannot be established,
	 * with more detail in validationDetails.
	 */
	public void chainValidated(AuthenticodeverifierChainValidatedEvent e);
	public void chainValidationProgress(AuthenticodeverifierChainValidationProgressEvent e);
	public void error(AuthenticodeverifierErrorEvent e);
	public void notification(AuthenticodeverifierNotificationEvent e);
	/**
	 * The handler can clear validateSignature or validateChain on the event to choose which checks
	 * run for the signature just parsed.
	 */
	public void signatureFound(AuthenticodeverifierSignatureFoundEvent e);
	public void signatureValidated(AuthenticodeverifierSignatureValidatedEvent e);
	public void supercoreIntercept(AuthenticodeverifierSupercoreInterceptEvent e);
	public void timestampFound(AuthenticodeverifierTimestampFoundEvent e);
	public void timestampValidated(AuthenticodeverifierTimestampValidatedEvent e);
}
