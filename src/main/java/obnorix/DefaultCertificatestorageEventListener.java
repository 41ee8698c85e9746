package obnorix;

/**
 *  Default certificatestorage event listener. Provides the empty implementation
 *  of the CertificatestorageEventListener interface.
 *  This class can be extended to provide event listener implementations
 *  that utilize only a small subset of the available events, but without
 *  the necessity to declare all other events which are out of interest.
 */
public class DefaultCertificatestorageEventListener implements CertificatestorageEventListener {
  /**
   * A public no-argument constructor lets subclasses, including anonymous ones, be created without
   * further setup.
   */
  public DefaultCertificatestorageEventListener() { }

  /**
   *  Information about an error lying outside the regular runtime.
   */
  public void error(CertificatestorageErrorEvent e) {}

  /**
   *  Provides details about various protocol-specific events.
   */
  public void notification(CertificatestorageNotificationEvent e) {}

  /**
   *  Request a PFX file password.
   */
  public void passwordNeeded(CertificatestoragePasswordNeededEvent e) {}

  /**
   * Empty by default, so interception is skipped unless a subclass overrides this method.
   */
  public void supercoreIntercept(CertificatestorageSupercoreInterceptEvent e) {}

}
