/*
 * Implements the WebDAV client listener with empty bodies: TLS, listing, progress and error events
 * are received and ignored, and no state is kept. A subclass overrides the callbacks it needs.
 */
package obnorix;

public class DefaultWebdavclientEventListener implements WebdavclientEventListener
{
	public void TLSCertNeeded(WebdavclientTLSCertNeededEvent e) {}
	public void TLSCertValidate(WebdavclientTLSCertValidateEvent e) {}
	public void TLSEstablished(WebdavclientTLSEstablishedEvent e) {}
	public void TLSHandshake(WebdavclientTLSHandshakeEvent e) {}
	public void TLSPSK(WebdavclientTLSPSKEvent e) {}
	public void TLSShutdown(WebdavclientTLSShutdownEvent e) {}
	public void error(WebdavclientErrorEvent e) {}
	public void externalSign(WebdavclientExternalSignEvent e) {}
	public void listEntry(WebdavclientListEntryEvent e) {}
	public void notification(WebdavclientNotificationEvent e) {}
	/**
	 * A failed operation reported here goes unhandled unless this method is overridden.
	 */
	public void operationError(WebdavclientOperationErrorEvent e) {}
	public void progress(WebdavclientProgressEvent e) {}
	public void supercoreIntercept(WebdavclientSupercoreInterceptEvent e) {}
}
