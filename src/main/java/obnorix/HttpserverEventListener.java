/*
 * Callback contract with one method per server event type, each receiving its matching event
 * object. It extends java.util.EventListener and declares no default methods, so an implementing
 * class must define every method, even those it ignores. Several event objects expose non-final
 * flags such as accept, allow, handled or abort. Any value a listener assigns there stays on that
 * same object and is visible to whoever passed it in.
 */
package obnorix;

import java.util.EventListener;

public interface HttpserverEventListener extends EventListener {
  public void TLSCertValidate(HttpserverTLSCertValidateEvent e);
  public void TLSEstablished(HttpserverTLSEstablishedEvent e);
  public void TLSHandshake(HttpserverTLSHandshakeEvent e);
  public void TLSPSK(HttpserverTLSPSKEvent e);
  public void TLSShutdown(HttpserverTLSShutdownEvent e);
  public void accept(HttpserverAcceptEvent e);
  public void authAttempt(HttpserverAuthAttemptEvent e);
  public void connect(HttpserverConnectEvent e);
  public void customRequest(HttpserverCustomRequestEvent e);
  public void data(HttpserverDataEvent e);
  public void deleteRequest(HttpserverDeleteRequestEvent e);
  public void disconnect(HttpserverDisconnectEvent e);
  public void error(HttpserverErrorEvent e);
  /**
   * The event it receives holds hash algorithm, parameters and data strings, with a signedData
   * string that starts null like the other strings.
   */
  public void externalSign(HttpserverExternalSignEvent e);
  public void fileError(HttpserverFileErrorEvent e);
  public void getRequest(HttpserverGetRequestEvent e);
  public void headRequest(HttpserverHeadRequestEvent e);
  public void headersPrepared(HttpserverHeadersPreparedEvent e);
  public void notification(HttpserverNotificationEvent e);
  public void optionsRequest(HttpserverOptionsRequestEvent e);
  public void patchRequest(HttpserverPatchRequestEvent e);
  public void postRequest(HttpserverPostRequestEvent e);
  public void putRequest(HttpserverPutRequestEvent e);
  public void resourceAccess(HttpserverResourceAccessEvent e);
  /**
   * Its event carries an untyped Object field, so an implementation must cast obj itself before
   * using it.
   */
  public void supercoreIntercept(HttpserverSupercoreInterceptEvent e);
  public void traceRequest(HttpserverTraceRequestEvent e);
}
