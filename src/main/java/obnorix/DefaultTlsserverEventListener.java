/*
 * Implements the TLS server listener with empty bodies: each event is accepted and ignored, no
 * fields hold state, and a subclass overrides just the handlers it needs.
 */
package obnorix;

public class DefaultTlsserverEventListener implements TlsserverEventListener
{
	public void TLSCertValidate(TlsserverTLSCertValidateEvent e) {}
	public void TLSEstablished(TlsserverTLSEstablishedEvent e) {}
	public void TLSHandshake(TlsserverTLSHandshakeEvent e) {}
	public void TLSPSK(TlsserverTLSPSKEvent e) {}
	public void TLSShutdown(TlsserverTLSShutdownEvent e) {}
	public void accept(TlsserverAcceptEvent e) {}
	public void connect(TlsserverConnectEvent e) {}
	/**
	 * The event passed in here is discarded unless this method is overridden.
	 */
	public void data(TlsserverDataEvent e) {}
	public void disconnect(TlsserverDisconnectEvent e) {}
	public void error(TlsserverErrorEvent e) {}
	public void externalSign(TlsserverExternalSignEvent e) {}
	public void notification(TlsserverNotificationEvent e) {}
	public void supercoreIntercept(TlsserverSupercoreInterceptEvent e) {}
}
