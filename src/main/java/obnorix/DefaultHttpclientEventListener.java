package obnorix;

/**
 *  Default httpclient event listener. Provides the empty implementation
 *  of the HttpclientEventListener interface.
 *  This class can be extended to provide event listener implementations
 *  that utilize only a small subset of the available events, but without
 *  the necessity to declare all other events which are out of interest.
 */
public class DefaultHttpclientEventListener implements HttpclientEventListener {
  /**
   * A public no-argument constructor lets subclasses, including anonymous ones, be created without
   * further setup.
   */
  public DefaultHttpclientEventListener() { }

  /**
   *  Outputs the document&apos;s contents.
   */
  public void documentBegin(HttpclientDocumentBeginEvent e) {}

  /**
   * Empty, so the end of a document is ignored unless a subclass overrides this method.
   */
  public void documentEnd(HttpclientDocumentEndEvent e) {}

  /**
   *  Requests a portion of dynamic data to be sent to the server.
   */
  public void dynamicDataNeeded(HttpclientDynamicDataNeededEvent e) {}

  /**
   *  Information about an error lying outside the regular runtime.
   */
  public void error(HttpclientErrorEvent e) {}

  /**
   * Left empty, so a listener that does not override this method takes no part in the external
   * signing step.
   */
  public void externalSign(HttpclientExternalSignEvent e) {}

  /**
   *  Right before sending the request headers to server.
   */
  public void headersPrepared(HttpclientHeadersPreparedEvent e) {}

  /**
   *  Indicates that response headers has been successfully received from the server.
   */
  public void headersReceived(HttpclientHeadersReceivedEvent e) {}

  /**
   * Notifications are dropped here unless a subclass overrides this method.
   */
  public void notification(HttpclientNotificationEvent e) {}

  /**
   *  Fires when the next memory chunk has been received.
   */
  public void progress(HttpclientProgressEvent e) {}

  /**
   * Empty, so redirections are not acted on here unless a subclass overrides this method.
   */
  public void redirection(HttpclientRedirectionEvent e) {}

  /**
   * Empty by default, so interception is skipped unless a subclass overrides this method.
   */
  public void supercoreIntercept(HttpclientSupercoreInterceptEvent e) {}

  /**
   * Cookies are ignored here unless a subclass overrides this method.
   */
  public void cookie(HttpclientCookieEvent e) {}

  /**
   *  Indicates that the server is requesting the client&apos;s authorization.
   */
  public void TLSCertNeeded(HttpclientTLSCertNeededEvent e) {}

  /**
   *  Fires to validate the server certificate.
   */
  public void TLSCertValidate(HttpclientTLSCertValidateEvent e) {}

  /**
   *  Fires when a TLS connection had been successfully established.
   */
  public void TLSEstablished(HttpclientTLSEstablishedEvent e) {}

  /**
   *  Indicates the progress of TLS handshake.
   */
  public void TLSHandshake(HttpclientTLSHandshakeEvent e) {}

  /**
   * Empty, so pre-shared key handling needs an override in a subclass.
   */
  public void TLSPSK(HttpclientTLSPSKEvent e) {}

  /**
   *  Fired when the TLS connection is dropped upon the server&apos;s discretion.
   */
  public void TLSShutdown(HttpclientTLSShutdownEvent e) {}

}
