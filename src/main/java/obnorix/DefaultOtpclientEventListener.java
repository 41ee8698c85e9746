/*
 * Implements OtpclientEventListener with three empty handlers, for subclasses overriding only
 * some.
 */
package obnorix;

public class DefaultOtpclientEventListener implements OtpclientEventListener {
	public void error(OtpclientErrorEvent event) {}
	public void notification(OtpclientNotificationEvent event) {}
	public void supercoreIntercept(OtpclientSupercoreInterceptEvent event) {}
}
