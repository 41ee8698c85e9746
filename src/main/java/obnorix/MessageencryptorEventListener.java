package obnorix;

import java.util.EventListener;

/**
 * Receives events from Messageencryptor, which holds only one listener at a time.
 */
public interface MessageencryptorEventListener extends EventListener {

  /**
   * Fired when the core intercepts an operation.
   *
   * The event carries the operation id, associated text and object.
   */
  void supercoreIntercept(MessageencryptorSupercoreInterceptEvent e);

  /**
   * Information about errors during the operation.
   *
   * Fired when information is available about errors during the operation.
   */
  void error(MessageencryptorErrorEvent e);

  /**
   * Notifies the caller of any additional details of the operation.
   *
   * Fired to notify the caller of the additional operation details.
   *
   * The event handler can be used to track any additional warnings or
diagnostics that may arise in the course of the operation.
   */
  void notification(MessageencryptorNotificationEvent e);

}
