package obnorix;

/**
 *  Default cryptokeystorage event listener. Provides the empty implementation
 *  of the CryptokeystorageEventListener interface.
 *  This class can be extended to provide event listener implementations
 *  that utilize only a small subset of the available events, but without
 *  the necessity to declare all other events which are out of interest.
 */
public class DefaultCryptokeystorageEventListener implements CryptokeystorageEventListener {
  /**
   * A public no-argument constructor lets subclasses, including anonymous ones, be created without
   * further setup.
   */
  public DefaultCryptokeystorageEventListener() { }

  /**
   *  Information about an error lying outside the regular runtime.
   */
  public void error(CryptokeystorageErrorEvent e) {}

  /**
   *  Provides details about various protocol-specific events.
   */
  public void notification(CryptokeystorageNotificationEvent e) {}

  /**
   *  Request a PFX file password.
   */
  public void passwordNeeded(CryptokeystoragePasswordNeededEvent e) {}

  /**
   * Empty by default, so interception is skipped unless a subclass overrides this method.
   */
  public void supercoreIntercept(CryptokeystorageSupercoreInterceptEvent e) {}

}
