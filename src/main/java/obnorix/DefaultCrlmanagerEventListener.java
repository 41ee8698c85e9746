package obnorix;

/**
 *  Default crlmanager event listener. Provides the empty implementation
 *  of the CrlmanagerEventListener interface.
 *  This class can be extended to provide event listener implementations
 *  that utilize only a small subset of the available events, but without
 *  the necessity to declare all other events which are out of interest.
 */
public class DefaultCrlmanagerEventListener implements CrlmanagerEventListener {
  /**
   * A public no-argument constructor lets subclasses, including anonymous ones, be created without
   * further setup.
   */
  public DefaultCrlmanagerEventListener() { }

  /**
   *  Information about an error lying outside the regular runtime.
   */
  public void error(CrlmanagerErrorEvent e) {}

  /**
   * Left empty, so a listener that does not override this method takes no part in the external
   * signing step.
   */
  public void externalSign(CrlmanagerExternalSignEvent e) {}

  /**
   *  Provides details about various protocol-specific events.
   */
  public void notification(CrlmanagerNotificationEvent e) {}

  /**
   * Empty by default, so interception is skipped unless a subclass overrides this method.
   */
  public void supercoreIntercept(CrlmanagerSupercoreInterceptEvent e) {}

}
