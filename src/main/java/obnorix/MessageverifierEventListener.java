/*
 * Callback contract for Messageverifier events. The verifier holds one implementation and calls
 * the matching method from each fire method, and a Throwable from any handler other than error is
 * reported back through error.
 */
package obnorix;

import java.util.EventListener;

@SuppressWarnings("all")
public interface MessageverifierEventListener extends EventListener {

  public void supercoreIntercept (MessageverifierSupercoreInterceptEvent e);
  public void error (MessageverifierErrorEvent e);
  public void notification (MessageverifierNotificationEvent e);
  public void recipientFound (MessageverifierRecipientFoundEvent e);
  public void signatureFound (MessageverifierSignatureFoundEvent e);
  public void signatureValidated (MessageverifierSignatureValidatedEvent e);
  public void timestampFound (MessageverifierTimestampFoundEvent e);
  public void timestampValidated (MessageverifierTimestampValidatedEvent e);

}
