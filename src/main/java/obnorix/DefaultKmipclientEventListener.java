/*
 * Implements KmipclientEventListener with empty handlers only, so a subclass can override just the
 * events it needs; nothing is stored, no call order applies and null events are accepted.
 */
package obnorix;

public class DefaultKmipclientEventListener implements KmipclientEventListener {
	public void TLSCertNeeded(KmipclientTLSCertNeededEvent event) {}
	public void TLSCertValidate(KmipclientTLSCertValidateEvent event) {}
	public void TLSEstablished(KmipclientTLSEstablishedEvent event) {}
	public void TLSHandshake(KmipclientTLSHandshakeEvent event) {}
	public void TLSShutdown(KmipclientTLSShutdownEvent event) {}
	public void error(KmipclientErrorEvent event) {}
	public void externalSign(KmipclientExternalSignEvent event) {}
	public void notification(KmipclientNotificationEvent event) {}
	public void supercoreIntercept(KmipclientSupercoreInterceptEvent event) {}
}
