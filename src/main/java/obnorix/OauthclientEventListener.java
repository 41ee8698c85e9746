/*
 * Callbacks that Oauthclient relays from its core, one per event type. Handlers return results by
 * setting event fields (accept, abort, handled, stop, signedData), which Oauthclient copies back
 * to the core.
 */
package obnorix;

import java.util.EventListener;

public interface OauthclientEventListener extends EventListener {

	void TLSCertNeeded(OauthclientTLSCertNeededEvent e);

	void TLSCertValidate(OauthclientTLSCertValidateEvent e);

	void TLSEstablished(OauthclientTLSEstablishedEvent e);

	void TLSHandshake(OauthclientTLSHandshakeEvent e);

	void TLSPSK(OauthclientTLSPSKEvent e);

	void TLSShutdown(OauthclientTLSShutdownEvent e);

	void error(OauthclientErrorEvent e);

	void externalSign(OauthclientExternalSignEvent e);

	void launchBrowser(OauthclientLaunchBrowserEvent e);

	void supercoreIntercept(OauthclientSupercoreInterceptEvent e);

	/**
	 * Overloads Object.wait by parameter type, so it has no monitor or blocking behavior of its
	 * own.
	 */
	void wait(OauthclientWaitEvent e);

}
