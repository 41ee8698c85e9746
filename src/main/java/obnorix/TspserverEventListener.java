package obnorix;

import java.util.EventListener;

/**
 The available events
*/
public interface TspserverEventListener extends EventListener {
  /**
   * This event is fired with the result of a certificate validation.
   */
  public void TLSCertValidate(TspserverTLSCertValidateEvent e);
  /**
   * This event is fired when a TLS session has been established.
   */
  public void TLSEstablished(TspserverTLSEstablishedEvent e);
  /**
   * This event is fired when a new TLS session starts.
   */
  public void TLSHandshake(TspserverTLSHandshakeEvent e);
  /**
   * This event is fired when PSK is being negotiated.
   */
  public void TLSPSK(TspserverTLSPSKEvent e);
  /**
   * This event will fire after a TLS layer has been shut down.
   */
  public void TLSShutdown(TspserverTLSShutdownEvent e);
  /**
   * This event is fired when a client connects to the server.
   */
  public void accept(TspserverAcceptEvent e);
  /**
   * This event is fired when a connected client attempts to enter credentials.
   */
  public void authAttempt(TspserverAuthAttemptEvent e);
  /**
   * This event is fired when a client connects to the server.
   */
  public void connect(TspserverConnectEvent e);
  /**
   * This event is fired when a client disconnects from the server.
   */
  public void disconnect(TspserverDisconnectEvent e);
  /**
   * When an exception occurs, this event is fired containing the information on the error.
   */
  public void error(TspserverErrorEvent e);
  /**
   * This event is fired when the component needs to sign some data with the specified key.
   */
  public void externalSign(TspserverExternalSignEvent e);
  /**
   * This event is fired when a notification (such as 'warning', 'connection established' or 'connection closed') has arrived from the server.
   */
  public void notification(TspserverNotificationEvent e);
  /**
   * This notification fires when a component has arrived at an important processing step during execution.
   */
  public void supercoreIntercept(TspserverSupercoreInterceptEvent e);
  /**
   * This event is fired when a client issues a timestamp request.
   */
  public void timestampRequest(TspserverTimestampRequestEvent e);
}
