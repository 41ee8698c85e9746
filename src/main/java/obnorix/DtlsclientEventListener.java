/*
 * Receives every Dtlsclient callback, each taking one event object. Changes a handler makes to
 * signedData, accept or abort are copied back to the core.
 */
package obnorix;

public interface DtlsclientEventListener extends java.util.EventListener {
  void supercoreIntercept(DtlsclientSupercoreInterceptEvent e);
  void error(DtlsclientErrorEvent e);
  void externalSign(DtlsclientExternalSignEvent e);
  void notification(DtlsclientNotificationEvent e);
  void TLSCertNeeded(DtlsclientTLSCertNeededEvent e);
  void TLSCertValidate(DtlsclientTLSCertValidateEvent e);
  void TLSEstablished(DtlsclientTLSEstablishedEvent e);
  void TLSHandshake(DtlsclientTLSHandshakeEvent e);
  void TLSPSK(DtlsclientTLSPSKEvent e);
  void TLSShutdown(DtlsclientTLSShutdownEvent e);

}
