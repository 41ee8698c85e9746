/*
 * Implements OtpserverEventListener with three empty handlers that leave each event unchanged.
 */
package obnorix;

public class DefaultOtpserverEventListener implements OtpserverEventListener {
	public void error(OtpserverErrorEvent event) {}
	public void notification(OtpserverNotificationEvent event) {}
	public void supercoreIntercept(OtpserverSupercoreInterceptEvent event) {}
}
