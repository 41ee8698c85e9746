package obnorix;

import java.util.EventListener;

/**
 The available events
*/
public interface TlsserverEventListener extends EventListener {
  /**
   * This event is fired with the result of a certificate validation.
   */
  public void TLSCertValidate(TlsserverTLSCertValidateEvent e);
  /**
   * This event is fired when a TLS session has been established.
   */
  public void TLSEstablished(TlsserverTLSEstablishedEvent e);
  /**
   * This event is fired when a new TLS session starts.
   */
  public void TLSHandshake(TlsserverTLSHandshakeEvent e);
  /**
   * This event is fired when PSK is being negotiated.
   */
  public void TLSPSK(TlsserverTLSPSKEvent e);
  /**
   * This event will fire after a TLS layer has been shut down.
   */
  public void TLSShutdown(TlsserverTLSShutdownEvent e);
  /**
   * This event is fired when a client connects to the server.
   */
  public void accept(TlsserverAcceptEvent e);
  /**
   * This event is fired upon successful connection. This is confirmed by the TCP layer.
   */
  public void connect(TlsserverConnectEvent e);
  /**
   * This event is fired when a data packet arrives.
   */
  public void data(TlsserverDataEvent e);
  /**
   * This event is fired when a client disconnects from the server.
   */
  public void disconnect(TlsserverDisconnectEvent e);
  /**
   * When an exception occurs, this event is fired containing the information on the error.
   */
  public void error(TlsserverErrorEvent e);
  /**
   * This event is fired when the component needs to sign some data with the specified key.
   */
  public void externalSign(TlsserverExternalSignEvent e);
  /**
   * This event is fired when a notification (such as 'warning', 'connection established' or 'connection closed') has arrived from the server.
   */
  public void notification(TlsserverNotificationEvent e);
  /**
   * This notification fires when a component has arrived at an important processing step during execution.
   */
  public void supercoreIntercept(TlsserverSupercoreInterceptEvent e);
}
