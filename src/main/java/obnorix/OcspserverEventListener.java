package obnorix;

import java.util.EventListener;

/**
 * Callback set for the OCSP server. An implementation must define every method, even those it
 * ignores, because the interface has no default methods. Some events carry output fields that the
 * handler writes back: accept and allow, which start as false; signedData on external signing; the
 * status fields on a status request; and the key on a PSK request. The remaining events only
 * report.
 */
public interface OcspserverEventListener extends EventListener {
  /**
    * Fired when a client connects, to decide whether the connection is accepted.
    * @param e a OcspserverAcceptEvent object which contains event information
    */
  public void accept(OcspserverAcceptEvent e);

  /**
    * Fired when there's an attempt to authenticate the client.
    * @param e a OcspserverAuthAttemptEvent object which contains event information
    */
  public void authAttempt(OcspserverAuthAttemptEvent e);

  /**
    * Fired once a client connects.
    * @param e a OcspserverConnectEvent object which contains event information
    */
  public void connect(OcspserverConnectEvent e);

  /**
    * Fires when the client disconnects.
    * @param e a OcspserverDisconnectEvent object which contains event information
    */
  public void disconnect(OcspserverDisconnectEvent e);

  /**
    * Reports errors for individual connections.
    * @param e a OcspserverErrorEvent object which contains event information
    */
  public void error(OcspserverErrorEvent e);

  /**
    * Provides signing data to an external signature application when the external signing mode is used.
    * @param e a OcspserverExternalSignEvent object which contains event information
    */
  public void externalSign(OcspserverExternalSignEvent e);

  /**
    * Fired when a notification is received.
    * @param e a OcspserverNotificationEvent object which contains event information
    */
  public void notification(OcspserverNotificationEvent e);

  /**
    * Fired when an OCSP status request arrives.
    * @param e a OcspserverStatusRequestEvent object which contains event information
    */
  public void statusRequest(OcspserverStatusRequestEvent e);

  /**
    * Reports an intercepted internal operation.
    * @param e a OcspserverSupercoreInterceptEvent object which contains event information
    */
  public void supercoreIntercept(OcspserverSupercoreInterceptEvent e);

  /**
    * Fired when a TLS certificate needs to be validated.
    * @param e a OcspserverTLSCertValidateEvent object which contains event information
    */
  public void TLSCertValidate(OcspserverTLSCertValidateEvent e);

  /**
    * Fired when the TLS handshake completes successfully.
    * @param e a OcspserverTLSEstablishedEvent object which contains event information
    */
  public void TLSEstablished(OcspserverTLSEstablishedEvent e);

  /**
    * Fires when TLS PSK ciphersuite is negotiated and a key is needed.
    * @param e a OcspserverTLSPSKEvent object which contains event information
    */
  public void TLSPSK(OcspserverTLSPSKEvent e);

  /**
    * Notifies the application when the TLS connection is closed.
    * @param e a OcspserverTLSShutdownEvent object which contains event information
    */
  public void TLSShutdown(OcspserverTLSShutdownEvent e);
}
