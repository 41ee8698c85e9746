/*
 * Callbacks that Ocspmanager invokes, one per event type, each with a mutable event object. For
 * certificate validation, TLS established and handshake events, Ocspmanager copies the accept or
 * abort field back after the call returns.
 */
package obnorix;

import java.util.EventListener;

public interface OcspmanagerEventListener extends EventListener {

    public void supercoreIntercept(OcspmanagerSupercoreInterceptEvent e);
    public void error(OcspmanagerErrorEvent e);
    public void notification(OcspmanagerNotificationEvent e);
    public void TLSCertNeeded(OcspmanagerTLSCertNeededEvent e);
    public void TLSCertValidate(OcspmanagerTLSCertValidateEvent e);
    public void TLSEstablished(OcspmanagerTLSEstablishedEvent e);
    public void TLSHandshake(OcspmanagerTLSHandshakeEvent e);
    public void TLSPSK(OcspmanagerTLSPSKEvent e);
    public void TLSShutdown(OcspmanagerTLSShutdownEvent e);
}
