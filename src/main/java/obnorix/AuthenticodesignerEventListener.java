/*
 * Declares the callbacks a signing component calls, one per event kind, each receiving an event
 * object whose package-private constructor lets only code in this package create it. Several
 * events carry public fields for the handler to write, such as cancel on start, accept on
 * TLSCertValidate or action on chainElementDownload; that is how an implementation answers the
 * component.
 */
package obnorix;

/** 
 * An interface containing event handling methods for an Authenticodesigner component.
 * Implement this interface to define how to respond to Authenticodesigner events.
 */
public interface AuthenticodesignerEventListener extends java.util.EventListener {
	public void TLSCertNeeded(AuthenticodesignerTLSCertNeededEvent e);
	public void TLSCertValidate(AuthenticodesignerTLSCertValidateEvent e);
	public void TLSEstablished(AuthenticodesignerTLSEstablishedEvent e);
	public void TLSHandshake(AuthenticodesignerTLSHandshakeEvent e);
	public void TLSShutdown(AuthenticodesignerTLSShutdownEvent e);
	public void chainElementDownload(AuthenticodesignerChainElementDownloadEvent e);
	public void chainElementNeeded(AuthenticodesignerChainElementNeededEvent e);
	public void chainValidationProgress(AuthenticodesignerChainValidationProgressEvent e);
	public void error(AuthenticodesignerErrorEvent e);
	/**
	 * The handler receives the hash algorithm, the parameters and the data to sign, the last two
	 * in hexadecimal, and returns the signature it made by setting signedData.
	 */
	public void externalSign(AuthenticodesignerExternalSignEvent e);
	public void notification(AuthenticodesignerNotificationEvent e);
	public void start(AuthenticodesignerStartEvent e);
	public void supercoreIntercept(AuthenticodesignerSupercoreInterceptEvent e);
	public void timestampRequest(AuthenticodesignerTimestampRequestEvent e);
}
