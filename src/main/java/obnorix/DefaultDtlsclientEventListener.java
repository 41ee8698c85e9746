package obnorix;

/**
 *  Default dtlsclient event listener. Provides the empty implementation
 *  of the DtlsclientEventListener interface.
 *  This class can be extended to provide event listener implementations
 *  that utilize only a small subset of the available events, but without
 *  the necessity to declare all other events which are out of interest.
 */
public class DefaultDtlsclientEventListener implements DtlsclientEventListener {
  /**
   * A public no-argument constructor lets subclasses, including anonymous ones, be created without
   * further setup.
   */
  public DefaultDtlsclientEventListener() { }

  /**
   *  Information about an error lying outside the regular runtime.
   */
  public void error(DtlsclientErrorEvent e) {}

  /**
   * Left empty, so a listener that does not override this method takes no part in the external
   * signing step.
   */
  public void externalSign(DtlsclientExternalSignEvent e) {}

  /**
   *  Provides details about various protocol-specific events.
   */
  public void notification(DtlsclientNotificationEvent e) {}

  /**
   * Empty by default, so interception is skipped unless a subclass overrides this method.
   */
  public void supercoreIntercept(DtlsclientSupercoreInterceptEvent e) {}

  /**
   *  Requests a client certificate for TLS client authentication.
   */
  public void TLSCertNeeded(DtlsclientTLSCertNeededEvent e) {}

  /**
   *  Fires to validate the server&apos;s certificate.
   */
  public void TLSCertValidate(DtlsclientTLSCertValidateEvent e) {}

  /**
   *  Fires whenever a TLS connection has been successfully established.
   */
  public void TLSEstablished(DtlsclientTLSEstablishedEvent e) {}

  /**
   *  Fires if the handshake initiated by the server failed.
   */
  public void TLSHandshake(DtlsclientTLSHandshakeEvent e) {}

  /**
   * Empty, so pre-shared key handling needs an override in a subclass.
   */
  public void TLSPSK(DtlsclientTLSPSKEvent e) {}

  /**
   *  Fires when a TLS connection has been closed by either party.
   */
  public void TLSShutdown(DtlsclientTLSShutdownEvent e) {}

}
