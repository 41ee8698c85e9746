package obnorix;

/**
 *  Default certificatemanager event listener. Provides the empty implementation
 *  of the CertificatemanagerEventListener interface.
 *  This class can be extended to provide event listener implementations
 *  that utilize only a small subset of the available events, but without
 *  the necessity to declare all other events which are out of interest.
 */
public class DefaultCertificatemanagerEventListener implements CertificatemanagerEventListener {
  /**
   * A public no-argument constructor lets subclasses, including anonymous ones, be created without
   * further setup.
   */
  public DefaultCertificatemanagerEventListener() { }

  /**
   *  Information about an error lying outside the regular runtime.
   */
  public void error(CertificatemanagerErrorEvent e) {}

  /**
   * Left empty, so a listener that does not override this method takes no part in the external
   * signing step.
   */
  public void externalSign(CertificatemanagerExternalSignEvent e) {}

  /**
   *  Provides details about various protocol-specific events.
   */
  public void notification(CertificatemanagerNotificationEvent e) {}

  /**
   *  Request a PFX file password.
   */
  public void passwordNeeded(CertificatemanagerPasswordNeededEvent e) {}

  /**
   * Empty by default, so interception is skipped unless a subclass overrides this method.
   */
  public void supercoreIntercept(CertificatemanagerSupercoreInterceptEvent e) {}

}
