package obnorix;

import java.util.EventListener;

/* *
 * OtpserverEventListener provides a way to listen to the events fired by Otpserver.
 */
public interface OtpserverEventListener extends EventListener
{
  /* *
   * Fired for different types of notifications which are used depending on the action being performed.
   */
  public void notification(OtpserverNotificationEvent e);

  /* *
   * Fired for all third-party intercepted functions.
   */
  public void supercoreIntercept(OtpserverSupercoreInterceptEvent e);

  /* *
   * Fired when an error condition occurs.
   */
  public void error(OtpserverErrorEvent e);
}
