/*
 * Implements the timestamp server listener with empty bodies, so connection, TLS, authentication
 * and request events are all received and ignored. The class has no fields; a subclass overrides
 * only the handlers it wants.
 */
package obnorix;

public class DefaultTspserverEventListener implements TspserverEventListener
{
	public void TLSCertValidate(TspserverTLSCertValidateEvent e) {}
	public void TLSEstablished(TspserverTLSEstablishedEvent e) {}
	public void TLSHandshake(TspserverTLSHandshakeEvent e) {}
	public void TLSPSK(TspserverTLSPSKEvent e) {}
	public void TLSShutdown(TspserverTLSShutdownEvent e) {}
	public void accept(TspserverAcceptEvent e) {}
	public void authAttempt(TspserverAuthAttemptEvent e) {}
	public void connect(TspserverConnectEvent e) {}
	public void disconnect(TspserverDisconnectEvent e) {}
	public void error(TspserverErrorEvent e) {}
	public void externalSign(TspserverExternalSignEvent e) {}
	public void notification(TspserverNotificationEvent e) {}
	public void supercoreIntercept(TspserverSupercoreInterceptEvent e) {}
	/**
	 * Left as is, this handler does nothing with the request event it is passed.
	 */
	public void timestampRequest(TspserverTimestampRequestEvent e) {}
}
