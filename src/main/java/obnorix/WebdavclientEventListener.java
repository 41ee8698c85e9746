package obnorix;

import java.util.EventListener;

/**
 * Callback set for the WebDAV client; an implementer must supply every method, even ones it leaves
 * empty.
 */
public interface WebdavclientEventListener extends java.util.EventListener {

	/**
	 * This event is fired when the component needs additional TLS parameters.
	 */

	public void TLSCertNeeded(WebdavclientTLSCertNeededEvent e);


	/**
	 * This event is fired when a TLS server requests pre-shared key ciphersuite.
	 */

	public void TLSPSK(WebdavclientTLSPSKEvent e);


	/**
	 * This event is fired when a TLS server requests server certificate validation.
	 */

	public void TLSCertValidate(WebdavclientTLSCertValidateEvent e);


	/**
	 * This event is fired after a secure connection has been established.
	 */

	public void TLSEstablished(WebdavclientTLSEstablishedEvent e);


	/**
	 * This event fires when the TLS handshake with the HTTP server is complete.
	 */

	public void TLSHandshake(WebdavclientTLSHandshakeEvent e);


	/**
	 * This event is fired when the HTTP client disconnects from the HTTP server.
	 */

	public void TLSShutdown(WebdavclientTLSShutdownEvent e);


	/**
	 * Provides the list entry information in response to ListDir and related calls.
	 */

	public void listEntry(WebdavclientListEntryEvent e);


	/**
	 * Fires in case of an operation error reported by HTTP server.
	 */

	public void operationError(WebdavclientOperationErrorEvent e);


	/**
	 * Reports the transfer progress.
	 */

	public void progress(WebdavclientProgressEvent e);


	/**
	 * Reports the unhandled protocol notifications.
	 */

	public void notification(WebdavclientNotificationEvent e);


	/**
	 * Supercore interception event.
	 */

	public void supercoreIntercept(WebdavclientSupercoreInterceptEvent e);


	/**
	 * Fired when data needs to be signed externally.
	 */

	public void externalSign(WebdavclientExternalSignEvent e);


	/**
	 * Fired when runtime error is encountered during the HTTP operation.
	 */

	public void error(WebdavclientErrorEvent e);
}
