/*
 * Implements OcspserverEventListener with empty handlers for connection, authentication, status
 * and TLS events, to be overridden selectively by a subclass.
 */
package obnorix;

public class DefaultOcspserverEventListener implements OcspserverEventListener {
	public void TLSCertValidate(OcspserverTLSCertValidateEvent event) {}
	public void TLSEstablished(OcspserverTLSEstablishedEvent event) {}
	public void TLSPSK(OcspserverTLSPSKEvent event) {}
	public void TLSShutdown(OcspserverTLSShutdownEvent event) {}
	/**
	 * Takes no decision on the event: its contents come back exactly as the caller set them.
	 */
	public void accept(OcspserverAcceptEvent event) {}
	public void authAttempt(OcspserverAuthAttemptEvent event) {}
	public void connect(OcspserverConnectEvent event) {}
	public void disconnect(OcspserverDisconnectEvent event) {}
	public void error(OcspserverErrorEvent event) {}
	public void externalSign(OcspserverExternalSignEvent event) {}
	public void notification(OcspserverNotificationEvent event) {}
	/**
	 * Reads nothing and writes nothing, so a null event causes no error.
	 */
	public void statusRequest(OcspserverStatusRequestEvent event) {}
	public void supercoreIntercept(OcspserverSupercoreInterceptEvent event) {}
}
