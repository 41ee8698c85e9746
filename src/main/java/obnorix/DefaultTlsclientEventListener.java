/*
 * Implements the TLS client listener with empty bodies, so every event shown is received and
 * ignored. A subclass overrides only the callbacks it needs, and no state is kept.
 */
package obnorix;

public class DefaultTlsclientEventListener implements TlsclientEventListener
{
	public void TLSCertNeeded(TlsclientTLSCertNeededEvent e) {}
	public void TLSCertValidate(TlsclientTLSCertValidateEvent e) {}
	public void TLSEstablished(TlsclientTLSEstablishedEvent e) {}
	public void TLSHandshake(TlsclientTLSHandshakeEvent e) {}
	public void TLSPSK(TlsclientTLSPSKEvent e) {}
	public void TLSShutdown(TlsclientTLSShutdownEvent e) {}
	public void error(TlsclientErrorEvent e) {}
	public void externalSign(TlsclientExternalSignEvent e) {}
	public void notification(TlsclientNotificationEvent e) {}
	public void supercoreIntercept(TlsclientSupercoreInterceptEvent e) {}
}
