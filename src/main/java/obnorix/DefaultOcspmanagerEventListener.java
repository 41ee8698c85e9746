/*
 * Implements OcspmanagerEventListener with empty handlers, letting a subclass override only the
 * OCSP or TLS events it handles.
 */
package obnorix;

public class DefaultOcspmanagerEventListener implements OcspmanagerEventListener {
	public void TLSCertNeeded(OcspmanagerTLSCertNeededEvent event) {}
	public void TLSCertValidate(OcspmanagerTLSCertValidateEvent event) {}
	public void TLSEstablished(OcspmanagerTLSEstablishedEvent event) {}
	public void TLSHandshake(OcspmanagerTLSHandshakeEvent event) {}
	/**
	 * Supplies nothing through the event; it returns with the contents it arrived with.
	 */
	public void TLSPSK(OcspmanagerTLSPSKEvent event) {}
	public void TLSShutdown(OcspmanagerTLSShutdownEvent event) {}
	public void error(OcspmanagerErrorEvent event) {}
	public void notification(OcspmanagerNotificationEvent event) {}
	public void supercoreIntercept(OcspmanagerSupercoreInterceptEvent event) {}
}
