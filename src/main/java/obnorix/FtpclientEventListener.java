package obnorix;

import java.util.EventListener;

/**
 * Implementors of this interface will intercept certain key events
 * of the {@link Ftpclient} component.
 *
 * @see Ftpclient
 */
public interface FtpclientEventListener extends EventListener {

  // ~ Methods -------------------------------------------------------------------

  void controlSend(FtpclientControlSendEvent event);

  /**
   * The <code>FtpclientControlReceiveEvent</code> notifies the application of any
   * text received from the remote server on the control channel.
   */
  void controlReceive(FtpclientControlReceiveEvent event);

  /**
   * The <code>FtpclientTextDataLineEvent</code> notifies the application of a
   * textual line received on the data channel.
   */
  void textDataLine(FtpclientTextDataLineEvent event);

  /**
   * The <code>FtpclientListEntryEvent</code> notifies the application of a string
   * received in response to a List command.
   */
  void listEntry(FtpclientListEntryEvent event);

  /**
   * The <code>FtpclientProgressEvent</code> reports the progress of communication.
   * The Cancel field can be set to true to interrupt the operation.
   */
  void progress(FtpclientProgressEvent event);

  /**
   * @see FtpclientTLSCertNeededEvent
   */
  void TLSCertNeeded(FtpclientTLSCertNeededEvent event);

  /**
   * @see FtpclientTLSCertValidateEvent
   */
  void TLSCertValidate(FtpclientTLSCertValidateEvent event);

  /**
   * @see FtpclientTLSEstablishedEvent
   */
  void TLSEstablished(FtpclientTLSEstablishedEvent event);

  /**
   * @see FtpclientTLSHandshakeEvent
   */
  void TLSHandshake(FtpclientTLSHandshakeEvent event);

  /**
   * @see FtpclientTLSShutdownEvent
   */
  void TLSShutdown(FtpclientTLSShutdownEvent event);

  /**
   * @see FtpclientTLSPSKEvent
   */
  void TLSPSK(FtpclientTLSPSKEvent event);

  /**
   * @see FtpclientErrorEvent
   */
  void error(FtpclientErrorEvent event);

  /**
   * Fired before a file operation; a handler can set skip or cancel.
   */
  void fileOperation(FtpclientFileOperationEvent event);

  /**
   * Fired after a file operation with its error code; a handler can set cancel to stop the rest.
   */
  void fileOperationResult(FtpclientFileOperationResultEvent event);

  /**
   * The <code>FtpclientNotificationEvent</code> passes a notification, identified
   * by an event ID and its parameters, to the application.
   */
  void notification(FtpclientNotificationEvent event);

  /**
   * @see FtpclientExternalSignEvent
   */
  void externalSign(FtpclientExternalSignEvent event);

  /**
   * Gives access to data passing through the security core; obj is an internal resource object.
   */
  void supercoreIntercept(FtpclientSupercoreInterceptEvent event);
}
