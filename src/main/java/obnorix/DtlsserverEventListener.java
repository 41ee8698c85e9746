/*
 * Callback interface for the server component: Dtlsserver holds one instance and calls one method
 * per engine event with a mutable event object.
 */
package obnorix;

import java.util.EventListener;

public interface DtlsserverEventListener  extends EventListener {
    public void supercoreIntercept(DtlsserverSupercoreInterceptEvent e);
    public void accept(DtlsserverAcceptEvent e);
    public void data(DtlsserverDataEvent e);
    /**
     * Also receives wrapped failures thrown from most of the other callbacks.
     */
    public void error(DtlsserverErrorEvent e);
    public void externalSign(DtlsserverExternalSignEvent e);
    public void notification(DtlsserverNotificationEvent e);
    public void plainData(DtlsserverPlainDataEvent e);
    public void TLSCertValidate(DtlsserverTLSCertValidateEvent e);
    public void TLSEstablished(DtlsserverTLSEstablishedEvent e);
    public void TLSHandshake(DtlsserverTLSHandshakeEvent e);
    public void TLSPSK(DtlsserverTLSPSKEvent e);
    public void TLSShutdown(DtlsserverTLSShutdownEvent e);
}
