package obnorix;

/**
 *  Default ftpclient event listener. Provides the empty implementation
 *  of the FtpclientEventListener interface.
 *  This class can be extended to provide event listener implementations
 *  that utilize only a small subset of the available events, but without
 *  the necessity to declare all other events which are out of interest.
 */
public class DefaultFtpclientEventListener implements FtpclientEventListener {
  /**
   * A public no-argument constructor lets subclasses, including anonymous ones, be created without
   * further setup.
   */
  public DefaultFtpclientEventListener() { }

  /**
   * Received control traffic is ignored here unless a subclass overrides this method.
   */
  public void controlReceive(FtpclientControlReceiveEvent e) {}

  /**
   * Sent control traffic is ignored here unless a subclass overrides this method.
   */
  public void controlSend(FtpclientControlSendEvent e) {}

  /**
   *  Information about an error lying outside the regular runtime.
   */
  public void error(FtpclientErrorEvent e) {}

  /**
   * Left empty, so a listener that does not override this method takes no part in the external
   * signing step.
   */
  public void externalSign(FtpclientExternalSignEvent e) {}

  /**
   * Empty, so file operations are not acted on here unless a subclass overrides this method.
   */
  public void fileOperation(FtpclientFileOperationEvent e) {}

  /**
   *  Conveys the information about any completed file operation.
   */
  public void fileOperationResult(FtpclientFileOperationResultEvent e) {}

  /**
   *  Returned information about a listed/existent item.
   */
  public void listEntry(FtpclientListEntryEvent e) {}

  /**
   *  Provides details about various protocol-specific events.
   */
  public void notification(FtpclientNotificationEvent e) {}

  /**
   *  Reports the current operation&apos;s progress.
   */
  public void progress(FtpclientProgressEvent e) {}

  /**
   * Empty by default, so interception is skipped unless a subclass overrides this method.
   */
  public void supercoreIntercept(FtpclientSupercoreInterceptEvent e) {}

  /**
   *  Returned as a result of an operation retrieving ASCII data.
   */
  public void textDataLine(FtpclientTextDataLineEvent e) {}

  /**
   *  Requests a client certificate for TLS client authentication.
   */
  public void TLSCertNeeded(FtpclientTLSCertNeededEvent e) {}

  /**
   *  Fires to validate the server&apos;s certificate.
   */
  public void TLSCertValidate(FtpclientTLSCertValidateEvent e) {}

  /**
   *  Fires whenever a TLS connection has been successfully established.
   */
  public void TLSEstablished(FtpclientTLSEstablishedEvent e) {}

  /**
   *  Fires if the handshake initiated by the server failed.
   */
  public void TLSHandshake(FtpclientTLSHandshakeEvent e) {}

  /**
   * Empty, so pre-shared key handling needs an override in a subclass.
   */
  public void TLSPSK(FtpclientTLSPSKEvent e) {}

  /**
   *  Fires when a TLS connection has been closed by either party.
   */
  public void TLSShutdown(FtpclientTLSShutdownEvent e) {}

}
