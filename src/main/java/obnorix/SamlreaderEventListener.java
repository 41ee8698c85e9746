package obnorix;

import java.util.EventListener;

/**
 * A single listener receives all Samlreader events; an exception from any handler other than error
 * is turned into an error event.
 */
public abstract interface SamlreaderEventListener extends EventListener {
  /**
   * Fires when an error occurs.
   */
  public abstract void error(SamlreaderErrorEvent e);

  /**
   * Fires when notification is sent by provider.
   */
  public abstract void notification(SamlreaderNotificationEvent e);

  /**
   * Fires when signature found is encountered.
   */
  public abstract void signatureFound(SamlreaderSignatureFoundEvent e);

  /**
   * Fires when signature is validated.
   */
  public abstract void signatureValidated(SamlreaderSignatureValidatedEvent e);

  /**
   * Fires when the core intercepts an operation; it carries an operation ID, a string and an
   * object payload.
   */
  public abstract void supercoreIntercept(SamlreaderSupercoreInterceptEvent e);
}
