package obnorix;

/**
 *  Default cryptokeymanager event listener. Provides the empty implementation
 *  of the CryptokeymanagerEventListener interface.
 *  This class can be extended to provide event listener implementations
 *  that utilize only a small subset of the available events, but without
 *  the necessity to declare all other events which are out of interest.
 */
public class DefaultCryptokeymanagerEventListener implements CryptokeymanagerEventListener {
  /**
   * A public no-argument constructor lets subclasses, including anonymous ones, be created without
   * further setup.
   */
  public DefaultCryptokeymanagerEventListener() { }

  /**
   *  Information about an error lying outside the regular runtime.
   */
  public void error(CryptokeymanagerErrorEvent e) {}

  /**
   *  Provides details about various protocol-specific events.
   */
  public void notification(CryptokeymanagerNotificationEvent e) {}

  /**
   *  Request a PFX file password.
   */
  public void passwordNeeded(CryptokeymanagerPasswordNeededEvent e) {}

  /**
   * Empty by default, so interception is skipped unless a subclass overrides this method.
   */
  public void supercoreIntercept(CryptokeymanagerSupercoreInterceptEvent e) {}

}
