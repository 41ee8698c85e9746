package obnorix;

/**
 *  Default dtlsserver event listener. Provides the empty implementation
 *  of the DtlsserverEventListener interface.
 *  This class can be extended to provide event listener implementations
 *  that utilize only a small subset of the available events, but without
 *  the necessity to declare all other events which are out of interest.
 */
public class DefaultDtlsserverEventListener implements DtlsserverEventListener {
  /**
   * A public no-argument constructor lets subclasses, including anonymous ones, be created without
   * further setup.
   */
  public DefaultDtlsserverEventListener() { }

  /**
   * Empty, so incoming connections are not handled here unless a subclass overrides this method.
   */
  public void accept(DtlsserverAcceptEvent e) {}

  /**
   *  Raised when a block of data is received.
   */
  public void data(DtlsserverDataEvent e) {}

  /**
   *  Information about an error lying outside the regular runtime.
   */
  public void error(DtlsserverErrorEvent e) {}

  /**
   * Left empty, so a listener that does not override this method takes no part in the external
   * signing step.
   */
  public void externalSign(DtlsserverExternalSignEvent e) {}

  /**
   *  Provides details about various protocol-specific events.
   */
  public void notification(DtlsserverNotificationEvent e) {}

  /**
   * Plain data is ignored here unless a subclass overrides this method.
   */
  public void plainData(DtlsserverPlainDataEvent e) {}

  /**
   * Empty by default, so interception is skipped unless a subclass overrides this method.
   */
  public void supercoreIntercept(DtlsserverSupercoreInterceptEvent e) {}

  /**
   *  Fires to validate the client&apos;s certificate.
   */
  public void TLSCertValidate(DtlsserverTLSCertValidateEvent e) {}

  /**
   *  Fires whenever a TLS connection has been successfully established.
   */
  public void TLSEstablished(DtlsserverTLSEstablishedEvent e) {}

  /**
   *  Fires if the handshake initiated by the client failed.
   */
  public void TLSHandshake(DtlsserverTLSHandshakeEvent e) {}

  /**
   * Empty, so pre-shared key handling needs an override in a subclass.
   */
  public void TLSPSK(DtlsserverTLSPSKEvent e) {}

  /**
   *  Fires when a TLS connection has been closed by either party.
   */
  public void TLSShutdown(DtlsserverTLSShutdownEvent e) {}

}
