/*
 * Implements OauthclientEventListener with empty handlers, so subclasses override only the OAuth
 * or TLS events they need.
 */
package obnorix;

public class DefaultOauthclientEventListener implements OauthclientEventListener {
	public void TLSCertNeeded(OauthclientTLSCertNeededEvent event) {}
	public void TLSCertValidate(OauthclientTLSCertValidateEvent event) {}
	public void TLSEstablished(OauthclientTLSEstablishedEvent event) {}
	public void TLSHandshake(OauthclientTLSHandshakeEvent event) {}
	public void TLSPSK(OauthclientTLSPSKEvent event) {}
	public void TLSShutdown(OauthclientTLSShutdownEvent event) {}
	public void error(OauthclientErrorEvent event) {}
	public void externalSign(OauthclientExternalSignEvent event) {}
	public void launchBrowser(OauthclientLaunchBrowserEvent event) {}
	public void supercoreIntercept(OauthclientSupercoreInterceptEvent event) {}
	/**
	 * Takes an event parameter, so it overloads rather than overrides the final wait methods from
	 * Object; calls to wait() with no argument still reach Object.
	 */
	public void wait(OauthclientWaitEvent event) {}
}
