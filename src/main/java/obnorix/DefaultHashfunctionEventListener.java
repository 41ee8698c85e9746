package obnorix;

/**
 *  Default hashfunction event listener. Provides the empty implementation
 *  of the HashfunctionEventListener interface.
 *  This class can be extended to provide event listener implementations
 *  that utilize only a small subset of the available events, but without
 *  the necessity to declare all other events which are out of interest.
 */
public class DefaultHashfunctionEventListener implements HashfunctionEventListener {
  /**
   * A public no-argument constructor lets subclasses, including anonymous ones, be created without
   * further setup.
   */
  public DefaultHashfunctionEventListener() { }

  /**
   *  Information about an error lying outside the regular runtime.
   */
  public void error(HashfunctionErrorEvent e) {}

  /**
   *  Component status.
   */
  public void notification(HashfunctionNotificationEvent e) {}

  /**
   * Empty by default, so interception is skipped unless a subclass overrides this method.
   */
  public void supercoreIntercept(HashfunctionSupercoreInterceptEvent e) {}

}
