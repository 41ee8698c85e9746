package obnorix;

/**
 *  Default httpserver event listener. Provides the empty implementation
 *  of the HttpserverEventListener interface.
 *  This class can be extended to provide event listener implementations
 *  that utilize only a small subset of the available events, but without
 *  the necessity to declare all other events which are out of interest.
 */
public class DefaultHttpserverEventListener implements HttpserverEventListener {
  /**
   * A public no-argument constructor lets subclasses, including anonymous ones, be created without
   * further setup.
   */
  public DefaultHttpserverEventListener() { }

  /**
   *  Signals an incoming connection.
   */
  public void accept(HttpserverAcceptEvent e) {}

  /**
   * Does nothing by default, so any handling of authentication attempts must come from an
   * override.
   */
  public void authAttempt(HttpserverAuthAttemptEvent e) {}

  /**
   * Empty, so connection handling needs an override in a subclass.
   */
  public void connect(HttpserverConnectEvent e) {}

  /**
   * Custom requests get no handling here unless a subclass overrides this method.
   */
  public void customRequest(HttpserverCustomRequestEvent e) {}

  /**
   *  Contents for web browser.
   */
  public void data(HttpserverDataEvent e) {}

  /**
   * DELETE requests get no handling here unless a subclass overrides this method.
   */
  public void deleteRequest(HttpserverDeleteRequestEvent e) {}

  /**
   * Empty, so disconnect handling needs an override in a subclass.
   */
  public void disconnect(HttpserverDisconnectEvent e) {}

  /**
   *  Occurs when an outside error has occurred.
   */
  public void error(HttpserverErrorEvent e) {}

  /**
   * Left empty, so a listener that does not override this method takes no part in the external
   * signing step.
   */
  public void externalSign(HttpserverExternalSignEvent e) {}

  /**
   *  Returns a file loading error details.
   */
  public void fileError(HttpserverFileErrorEvent e) {}

  /**
   * GET requests get no handling here unless a subclass overrides this method.
   */
  public void getRequest(HttpserverGetRequestEvent e) {}

  /**
   * HEAD requests get no handling here unless a subclass overrides this method.
   */
  public void headRequest(HttpserverHeadRequestEvent e) {}

  /**
   * Prepared headers are not changed here unless a subclass overrides this method.
   */
  public void headersPrepared(HttpserverHeadersPreparedEvent e) {}

  /**
   * Notifications are dropped here unless a subclass overrides this method.
   */
  public void notification(HttpserverNotificationEvent e) {}

  /**
   * OPTIONS requests get no handling here unless a subclass overrides this method.
   */
  public void optionsRequest(HttpserverOptionsRequestEvent e) {}

  /**
   * PATCH requests get no handling here unless a subclass overrides this method.
   */
  public void patchRequest(HttpserverPatchRequestEvent e) {}

  /**
   * POST requests get no handling here unless a subclass overrides this method.
   */
  public void postRequest(HttpserverPostRequestEvent e) {}

  /**
   * PUT requests get no handling here unless a subclass overrides this method.
   */
  public void putRequest(HttpserverPutRequestEvent e) {}

  /**
   *  Fired when a file is accessed.
   */
  public void resourceAccess(HttpserverResourceAccessEvent e) {}

  /**
   * Empty by default, so interception is skipped unless a subclass overrides this method.
   */
  public void supercoreIntercept(HttpserverSupercoreInterceptEvent e) {}

  /**
   * TRACE requests get no handling here unless a subclass overrides this method.
   */
  public void traceRequest(HttpserverTraceRequestEvent e) {}

  /**
   *  Notifies on client requesting to secure the connection.
   */
  public void TLSCertValidate(HttpserverTLSCertValidateEvent e) {}

  /**
   *  Fires when a TLS connection is established.
   */
  public void TLSEstablished(HttpserverTLSEstablishedEvent e) {}

  /**
   *  Supplies details to a handshaking process.
   */
  public void TLSHandshake(HttpserverTLSHandshakeEvent e) {}

  /**
   * Empty, so pre-shared key handling needs an override in a subclass.
   */
  public void TLSPSK(HttpserverTLSPSKEvent e) {}

  /**
   *  Fired when a TLS connection is closed by either side.
   */
  public void TLSShutdown(HttpserverTLSShutdownEvent e) {}

}
